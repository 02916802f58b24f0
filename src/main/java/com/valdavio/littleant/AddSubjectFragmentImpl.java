/*
 * Builds the screen for composing one exam question: a stem given as typed text and/or cropped
 * images, an answer picked from option cells, typed or cropped as images, and a score picked from
 * a grid or typed into a dialog. onCreateContentView must run first, since it looks up every view
 * and registers this object as the click and item-click listener; onActivityPrepared then fills
 * the option grids and attaches the image list adapters. Clicks open child fragments (an image
 * cropper or a text editor) that write their results back into this fragment's views and adapters.
 * The getters near the end read that view and adapter state back out for the parent pager.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.widget.LinearAdapterView;
import com.keyboard.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * One question page inside AddSubjectsPagerFragment; its protected hooks (hasImageAnswer,
 * onCreateScores, onCreateRightAnswer, onCreateDefaultScore, uniqueAsnwer) decide which answer
 * area shows, which options are offered and how answer selection behaves.
 */
public class AddSubjectFragmentImpl extends AddSubjectFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Grid of preset scores backed by mScoreAdapter; hidden once a score is typed in, which
     * switches getSelectedScore over to fenshu_text.
     */
    private GridView mFenGrid;
    private SelectAdapter mScoreAdapter = new SelectAdapter();
    private View mJiequAnswer;
    private GridView mDaanGrid;
    /**
     * Option cells for the answer; protected so the selection can be read or changed by code that
     * extends this page.
     */
    protected SelectAdapter mAnswerAdapter = new SelectAdapter();
    protected View mContinueAdd;
    protected View mDeleteAdd;
    private LinearAdapterView mTiganList;
    private TiganItemAdapter mTiganAdapter;
    private View mJiequTigan;
    private View mShuruTiGan;
    private TextView mTigantext;
    private TextView mAnswertext;
    private TextView shuru_fenshu;
    /**
     * Cropped answer images, used only when hasImageAnswer() shows the crop container.
     */
    private LinearAdapterView mImageAnswerList;
    private TiganItemAdapter mImageAnswerAdapter;
    private View mSeletecAnswerContainer;
    private View mJiequAnswerContainer;
    private View mShuruAnswer;
    /**
     * Holds a manually typed score; when it is visible and the grid is gone, getSelectedScore
     * parses this text instead of the grid.
     */
    private TextView fenshu_text;

    /**
     * Returns false here, so the option-select container shows and the image-crop answer container
     * is hidden; an override returning true swaps them.
     */
    protected boolean hasImageAnswer() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Only one of the two answer containers stays visible, chosen once at inflate time;
        // changing hasImageAnswer later has no effect on an existing view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.ex_add_danxuan_subject_layout, container, false);
        mSeletecAnswerContainer = view.findViewById(R.id.selete_answer_container);
        mJiequAnswerContainer = view.findViewById(R.id.jiequ_daan_container);
        if (hasImageAnswer()) {
            mSeletecAnswerContainer.setVisibility(View.GONE);
            mJiequAnswerContainer.setVisibility(View.VISIBLE);
        } else {
            mSeletecAnswerContainer.setVisibility(View.VISIBLE);
            mJiequAnswerContainer.setVisibility(View.GONE);
        }

        mJiequAnswer = view.findViewById(R.id.jiequ_daan_button);
        mImageAnswerList = (LinearAdapterView) view.findViewById(R.id.answer_list);
        mTiganList = (LinearAdapterView) view.findViewById(R.id.tigan_list);
        mDaanGrid = (GridView) view.findViewById(R.id.daan_grid);
        fenshu_text = (TextView) view.findViewById(R.id.fenshu_text);
        mFenGrid = (GridView) view.findViewById(R.id.fen_grid);
        mJiequTigan = view.findViewById(R.id.jiequ_tigan);
        shuru_fenshu = (TextView) view.findViewById(R.id.shuru_fenshu);
        mShuruTiGan = view.findViewById(R.id.shuru_tigan);
        mContinueAdd = view.findViewById(R.id.cotinue_add);
        mDeleteAdd = view.findViewById(R.id.delete_add);
        mTigantext = (TextView) view.findViewById(R.id.tigan_text);
        mAnswertext = (TextView) view.findViewById(R.id.answer_text);
        mShuruAnswer = view.findViewById(R.id.shuru_daan_button);

        // Every clickable control is routed to this fragment's onClick and onItemClick, which tell
        // them apart by view identity, so any new control needs both a listener here and a branch
        // there.
        mTigantext.setOnClickListener(this);
        mDeleteAdd.setOnClickListener(this);
        shuru_fenshu.setOnClickListener(this);
        mContinueAdd.setOnClickListener(this);
        mJiequTigan.setOnClickListener(this);
        mDaanGrid.setOnItemClickListener(this);
        mFenGrid.setOnItemClickListener(this);
        mJiequAnswer.setOnClickListener(this);
        mShuruTiGan.setOnClickListener(this);
        mAnswertext.setOnClickListener(this);
        mShuruAnswer.setOnClickListener(this);
        return view;
    }

    /**
     * Returns the score of the first selected grid item, or -1 when nothing is selected; unlike
     * getSelectedScore it ignores any typed score.
     */
    public double getDefaultScore() {
        double defualt = -1;
        for (Item i : mScoreAdapter.getDatas()) {
            if (i.selected == true) {
                defualt = i.score;
                break;
            }
        }
        return defualt;
    }

    @Override
    protected double onCreateDefaultScore() {
        return -1;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        initScoreAdapter();
        initSelectAnswerAdapter();
        mTiganAdapter = new TiganItemAdapter(mTiganList);
        mTiganList.setAdapter(mTiganAdapter);
        mImageAnswerAdapter = new TiganItemAdapter(mImageAnswerList);
        mImageAnswerList.setAdapter(mImageAnswerAdapter);
    }

    private void initScoreAdapter() {
        mFenGrid.setAdapter(mScoreAdapter);
        // onCreateScores returns null in this class, so the grid stays empty unless an override
        // supplies scores.
        List<Double> scores = onCreateScores();
        if (scores != null && scores.size() > 0) {
            for (Double score : scores) {
                Item item = new Item();
                item.type = Item.TYPE_SCORE;
                item.score = score;
                // The boxed score is unboxed and compared exactly with onCreateDefaultScore();
                // with the -1 default returned here no listed score matches, so nothing starts
                // selected. A score list of 1.0, 2.0, 5.0 with default 2.0 would preselect only
                // the second cell.
                if (score == onCreateDefaultScore()) {
                    item.selected = true;
                }
                mScoreAdapter.add(item);
            }
        }

    }

    private void initSelectAnswerAdapter() {
        mDaanGrid.setAdapter(mAnswerAdapter);
        // Null or empty leaves the answer grid without options, and getTextAnswer then falls back
        // to the typed answer text.
        List<String> rightAsnweres = onCreateRightAnswer();
        if (rightAsnweres != null && rightAsnweres.size() > 0) {
            for (String answer : rightAsnweres) {
                Item answerItem = new Item();
                answerItem.type = Item.TYPE_ANSWER;
                answerItem.answer = answer;
                mAnswerAdapter.add(answerItem);
            }
        }
    }

    /**
     * Shared by the score grid and the answer grid; each Item's type decides whether a cell shows
     * a formatted score or an answer string.
     */
    protected class SelectAdapter extends EXBaseAdapter<Item> {


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view-holder tag is set only when a cell is first inflated, so recycled cells
            // reuse the TextView lookup from their first bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ex_score_item_layout, parent, false);
                ViewHolder mHolder = new ViewHolder();
                mHolder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(mHolder);
            }
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            Item item = getItem(position);
            // Both branches set a background, so a recycled cell never keeps the highlight of the
            // item it showed before.
            if (item.selected) {
                convertView.setBackgroundResource(R.drawable.score_select_bg);
            } else {
                convertView.setBackgroundResource(R.drawable.score_normal_bg);
            }
            if (item.type == Item.TYPE_SCORE) {
                // Formatted with zero fraction digits, so 3.0 shows as "3" and 3.7 as "4";
                // grouping and digit style follow the default locale.
                mHolder.text.setText(getDouble(item.score, 0) + "");
            } else {
                mHolder.text.setText(item.answer);
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView text;

        }

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return "题目";
    }

    /**
     * Mutable option state: score is read for TYPE_SCORE items, answer for TYPE_ANSWER items, and
     * selected is flipped in place by onItemClick.
     */
    protected class Item {
        public static final int TYPE_SCORE = 1;
        public static final int TYPE_ANSWER = 2;
        protected double score;
        protected boolean selected;
        protected String answer;
        /**
         * Defaults to TYPE_SCORE, so an answer item must set its type or it would render its score
         * instead of its text.
         */
        protected int type = TYPE_SCORE;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Score grid: the clicked cell toggles and every other cell is cleared, so at most one
        // score is selected. With cells 1, 2, 3 and 2 selected, clicking 2 leaves none and
        // clicking 3 leaves only 3.
        if (parent == mFenGrid) {
            Item click = mScoreAdapter.getItem(position);
            for (int i = 0; i < mScoreAdapter.getDatas().size(); i++) {
                Item item = mScoreAdapter.getItem(i);
                if (i == position) {
                    click.selected = !click.selected;
                } else {
                    item.selected = false;
                }

            }

            mScoreAdapter.notifyDataSetChanged();
        } else if (parent == mDaanGrid) {
            Item click = mAnswerAdapter.getItem(position);
            // Single-answer mode clears every option first; clickSelf remembers whether the
            // clicked option was already on, so tapping the selected option deselects it and
            // leaves none selected.
            if (uniqueAsnwer()) {
                boolean clickSelf = false;
                for (Item item : mAnswerAdapter.getDatas()) {
                    if (item == click && item.selected) {
                        clickSelf = true;
                    }
                    item.selected = false;

                }
                if (clickSelf == false) {
                    click.selected = true;
                }

            } else {

                // Multiple-answer mode (uniqueAsnwer is false in this class) toggles each option
                // independently.
                click.selected = !click.selected;
            }
            mAnswerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Rounds to at most xiaoshu fraction digits with a fresh locale-aware formatter on each call.
     */
    private String getDouble(double d, int xiaoshu) {
        NumberFormat ddf1 = NumberFormat.getNumberInstance();
        ddf1.setMaximumFractionDigits(xiaoshu);
        return ddf1.format(d);
    }

    @Override
    protected List<String> onCreateRightAnswer() {
        return null;
    }

    @Override
    protected List<Double> onCreateScores() {
        return null;
    }

    @Override
    protected boolean uniqueAsnwer() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mJiequTigan) {
            // The cropper reports a file path under "pic_path"; a missing key or a file that no
            // longer exists is ignored, so the stem list only gets existing files.
            startFragment(new ImageCuttingFragment() {

                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    String path = bundle.getString("pic_path");
                    if (path != null && new File(path).exists()) {

                        mTiganAdapter.add(path);
                    }

                }
            });
        } else if (v == mJiequAnswer) {

            // Same as the stem crop, but the image goes to the answer image list.
            startFragment(new ImageCuttingFragment() {

                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    String path = bundle.getString("pic_path");
                    if (path != null && new File(path).exists()) {

                        mImageAnswerAdapter.add(path);
                    }

                }
            });
        } else if (v == mDeleteAdd) {
            // Assumes the parent is an AddSubjectsPagerFragment, or the cast fails; the page
            // removes itself and the pager title is rebuilt from the pager's item count.
            AddSubjectsPagerFragment pager = (AddSubjectsPagerFragment) getParentFragment();
            pager.removeFagment(this);
            pager.setTitle("添加多选题(" + pager.getTotleItem() + "/" + pager.getTotleItem() + ")");
        } else if (v == mShuruTiGan) {
            // Text editor for the stem, prefilled with the current stem text; the label is made
            // visible first so the result has somewhere to show.
            PublishTopicFragment f = new PublishTopicFragment(null) {
                @Override
                public String getTitle(Context context) {
                    return "输入题干";
                }

                @Override
                protected boolean isShowWhiteList() {
                    return false;
                }

                @Override
                protected void onActivityPrepared(Bundle savedInstanceState) {
                    super.onActivityPrepared(savedInstanceState);

                    // Blank label text is not copied in, so the editor then opens empty and shows
                    // its hint.
                    mTigantext.setVisibility(View.VISIBLE);
                    setRightText("确定");
                    getRightText().setOnClickListener(this);
                    line.setVisibility(View.GONE);
                    if (!mTigantext.getText().toString().trim().equals("")) {
                        editContent.setText(mTigantext.getText());
                    }
                    Utils.openSoftKeyboard(editContent);
                }

                @Override
                protected boolean hasImageButton() {
                    return false;
                }

                @Override
                protected String getHint() {
                    return "请输入题干...";
                }

                @Override
                public void onClick(View v) {
                    if (v == getRightText()) {

                        // Blank input hides the label instead of clearing it, so old text stays
                        // inside the hidden view; getTextTigan reads that view's text, not its
                        // visibility.
                        String text = editContent.getText().toString();
                        if (text.trim().equals("")) {
                            mTigantext.setVisibility(View.GONE);
                        } else {
                            mTigantext.setText(text);
                        }
                        Utils.closeSoftKeyboard(editContent);
                        finish();
                    } else {
                        super.onClick(v);
                    }

                }

                @Override
                public boolean back() {
                    return false;
                } @Override

                public void onDestroy() {
                    super.onDestroy();
                    // Writing back again on destroy keeps the label in step even when the editor
                    // closes by some path other than the confirm button.
                    String text = editContent.getText().toString();
                    if (text.trim().equals("")) {
                        mTigantext.setVisibility(View.GONE);
                    } else {
                        mTigantext.setText(text);
                    }
                }
            };
            startFragment(f);
        } else if (v == mTigantext) {
            // Opened by tapping the stem label itself; it works like the stem editor above but
            // does not force the label visible, since it already is when tapped.
            PublishTopicFragment f = new PublishTopicFragment(null) {

                @Override
                public String getTitle(Context context) {
                    return "输入题干";
                }

                @Override
                protected boolean isShowWhiteList() {
                    return false;
                }

                @Override
                protected void onActivityPrepared(Bundle savedInstanceState) {
                    super.onActivityPrepared(savedInstanceState);

                    setRightText("确定");
                    getRightText().setOnClickListener(this);
                    line.setVisibility(View.GONE);
                    if (!mTigantext.getText().toString().trim().equals("")) {
                        editContent.setText(mTigantext.getText());
                    }
                    Utils.openSoftKeyboard(editContent);
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    String text = editContent.getText().toString();
                    if (text.trim().equals("")) {
                        mTigantext.setVisibility(View.GONE);
                    } else {
                        mTigantext.setText(text);
                    }
                }

                @Override
                protected boolean hasImageButton() {
                    return false;
                }

                @Override
                protected String getHint() {
                    return "请输入题干...";
                }

                @Override
                public boolean back() {
                    return false;
                }

                @Override
                public void onClick(View v) {
                    if (v == getRightText()) {
                        String text = editContent.getText().toString();
                        if (text.trim().equals("")) {
                            mTigantext.setVisibility(View.GONE);
                        } else {
                            mTigantext.setText(text);
                        }
                        Utils.closeSoftKeyboard(editContent);
                        finish();
                    } else {
                        super.onClick(v);
                    }

                }
            };
            startFragment(f);
        } else if (v == shuru_fenshu) {
            // The dialog decides whether the score comes from the grid or from typed text.
            showEditDialog();
        } else if (v == mShuruAnswer) {
            // Answer text editor; same flow as the stem editor but it reads and writes
            // mAnswertext.
            PublishTopicFragment f = new PublishTopicFragment(null) {
                @Override
                public String getTitle(Context context) {
                    return "输入答案";
                }

                @Override
                protected boolean isShowWhiteList() {
                    return false;
                }

                @Override
                protected void onActivityPrepared(Bundle savedInstanceState) {
                    super.onActivityPrepared(savedInstanceState);

                    mAnswertext.setVisibility(View.VISIBLE);
                    setRightText("确定");
                    getRightText().setOnClickListener(this);
                    line.setVisibility(View.GONE);
                    if (!mAnswertext.getText().toString().trim().equals("")) {
                        editContent.setText(mAnswertext.getText());
                    }
                    Utils.openSoftKeyboard(editContent);
                }

                @Override
                protected boolean hasImageButton() {
                    return false;
                }

                @Override
                protected String getHint() {
                    return "请输入答案...";
                }

                @Override
                public void onClick(View v) {
                    if (v == getRightText()) {

                        String text = editContent.getText().toString();
                        if (text.trim().equals("")) {
                            mAnswertext.setVisibility(View.GONE);
                        } else {
                            mAnswertext.setText(text);
                        }
                        Utils.closeSoftKeyboard(editContent);
                        finish();
                    } else {
                        super.onClick(v);
                    }

                }

                @Override
                public boolean back() {
                    return false;
                } @Override

                public void onDestroy() {
                    super.onDestroy();
                    String text = editContent.getText().toString();
                    if (text.trim().equals("")) {
                        mAnswertext.setVisibility(View.GONE);
                    } else {
                        mAnswertext.setText(text);
                    }
                }
            };
            startFragment(f);
        } else if (v == mAnswertext) {
            // Opened by tapping the answer label; same as the answer editor above without forcing
            // the label visible.
            PublishTopicFragment f = new PublishTopicFragment(null) {

                @Override
                public String getTitle(Context context) {
                    return "输入答案";
                }

                @Override
                protected boolean isShowWhiteList() {
                    return false;
                }

                @Override
                protected void onActivityPrepared(Bundle savedInstanceState) {
                    super.onActivityPrepared(savedInstanceState);

                    setRightText("确定");
                    line.setVisibility(View.GONE);
                    getRightText().setOnClickListener(this);
                    if (!mAnswertext.getText().toString().trim().equals("")) {
                        editContent.setText(mAnswertext.getText());
                    }
                    Utils.openSoftKeyboard(editContent);
                }

                @Override
                protected boolean hasImageButton() {
                    return false;
                }

                @Override
                protected String getHint() {
                    return "请输入答案...";
                }

                @Override
                public void onClick(View v) {
                    if (v == getRightText()) {
                        String text = editContent.getText().toString();
                        if (text.trim().equals("")) {
                            mAnswertext.setVisibility(View.GONE);
                        } else {
                            mAnswertext.setText(text);
                        }
                        Utils.closeSoftKeyboard(editContent);
                        finish();
                    } else {
                        super.onClick(v);
                    }

                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    String text = editContent.getText().toString();
                    if (text.trim().equals("")) {
                        mAnswertext.setVisibility(View.GONE);
                    } else {
                        mAnswertext.setText(text);
                    }
                }

                @Override
                public boolean back() {
                    return false;
                }
            };
            startFragment(f);
        }

    }

    /**
     * Renders a list of image file paths, each with a delete control; used for both the stem
     * images and the answer images.
     */
    private class TiganItemAdapter extends LinearAdapterView.LinearAdapter<String> {



        public TiganItemAdapter(LinearAdapterView adapterView) {
            super(adapterView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ex_tigan_item_layout, parent, false);
                ViewHolder mHolder = new ViewHolder();
                mHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                mHolder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(mHolder);
            }
            // The path is captured per bind so the image load and the delete handler act on the
            // item shown at this position.
            final String address = getItem(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            App.getInstance(getActivity()).getBitmapUtils().display(holder.imageView, address, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // scale the image height to the view width, keeping the aspect ratio
                    ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                    // Integer arithmetic: a 600-pixel-wide view showing an 800x400 bitmap gets a
                    // height of 600 * 400 / 800 = 300.
                    params.height = holder.imageView.getWidth() * bitmap.getHeight() / bitmap.getWidth();
                    holder.imageView.setLayoutParams(params);

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the captured path from this adapter's data, taking the image off the
                    // page and out of getImageTigan or getImageAnswer.
                    remove(address);

                }
            });
            return convertView;
        }


        private class ViewHolder {
            ImageView imageView;
            ImageView deleteView;
        }
    }


    @Override
    public List<String> getImageTigan() {
        // Returns the adapter's own path list as the stem images, in the order they were added.
        return mTiganAdapter.getDatas();
    }

    @Override
    public String getTextTigan() {
        // Trimmed stem text, or null when blank, so callers can treat a stem with only images as
        // having no text.
        String text = mTigantext.getText().toString().trim();
        if (text.equals("")) {
            text = null;
        }
        return text;

    }

    @Override
    public String getTextAnswer() {
        // A selected answer option wins over typed text; in multiple-answer mode only the first
        // selected option in grid order is returned.
        for (Item item : mAnswerAdapter.getDatas()) {
            if (item.selected) {
                return item.answer;
            }
        }
        // With no option selected, the typed answer is used, trimmed, or null when blank.
        String text = mAnswertext.getText().toString().trim();
        if (text.equals("")) {
            text = null;
        }
        return text;
    }

    @Override
    public List<String> getImageAnswer() {
        return mImageAnswerAdapter.getDatas();
    }

    @Override
    public double getSelectedScore() {
        // -1 means no score: the grid is visible but nothing in it is selected.
        double defualt = -1;
        // the score grid is hidden once a score has been typed in manually
        if (mFenGrid.getVisibility() == View.VISIBLE) {
            for (Item i : mScoreAdapter.getDatas()) {
                if (i.selected == true) {
                    defualt = i.score;
                    break;
                }
            }
            return defualt;
        } else {

            // Reached only after the dialog stored a non-blank value; text that is not a number
            // makes parseDouble throw NumberFormatException.
            return Double.parseDouble(fenshu_text.getText().toString());

        }

    }

    @Override
    public String getSubjectUUID() {
        // A new random UUID on each call, so two calls for the same page give different ids; a
        // caller needing a stable id must keep the first one.
        return UUID.randomUUID().toString();
    }

    @Override
    public String getSubjectType() {
        return null;
    }

    /**
     * Shows a dialog for typing a score, prefilled with any score typed earlier; confirming
     * non-blank text shows that text and hides the grid, while confirming blank text clears it and
     * brings the grid back, which is what getSelectedScore checks.
     */
    public void showEditDialog() {
        //营造对话框上下文
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        //获取对话框内部视图各个控件对象的引用
        AlertDialog dialog = build.create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_layout, null);
        dialog.setView(view);
        final EditText dialog_edit = (EditText) view.findViewById(R.id.edit_message);
        if (!fenshu_text.getText().toString().trim().equals("")) {
            dialog_edit.setText(fenshu_text.getText().toString());
        }
        //为"取消"按钮添加事件监听器
        view.findViewById(R.id.edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel only closes the dialog; the typed score, the grid and their visibility
                // stay as they were.
                dialog.dismiss();
            }
        });
        //为"确定"按钮添加事件监听器
        view.findViewById(R.id.edit_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The text is trimmed but not checked as a number here; any check is left to
                // getSelectedScore when it parses the text.
                String fenshu = dialog_edit.getText().toString().trim();
                if (!fenshu.equals("")) {
                    fenshu_text.setVisibility(View.VISIBLE);
                    mFenGrid.setVisibility(View.GONE);
                    fenshu_text.setText(fenshu);
                } else {
                    fenshu_text.setVisibility(View.GONE);
                    fenshu_text.setText("");
                    mFenGrid.setVisibility(View.VISIBLE);
                }
            }
        });
        // Listeners are attached before show, so both buttons work as soon as the dialog appears.
        dialog.show();
    }
}
