/*
 * Builds one page of a multi-page question editor. Each page collects stem images, a typed stem
 * and a number of answer slots whose types can be changed one by one. Cropped images from
 * ImageCuttingFragment are listed in a LinearAdapterView through MyLIstAdapter. The stem is typed
 * in a PublishTopicFragment whose text is copied back into mTvShowtg. The count typed in
 * showDialogTishu rebuilds mSujects and the MyAnserAdapter list. The page also drives its parent
 * pager: the next button appends a new page of this class and shows it, and the remove button asks
 * the parent to drop this page.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Subject;
import com.valdavio.littleant.widget.LinearAdapterView;
import com.keyboard.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LuzhiTimuPagerItemFragment extends PagerItemFragment implements View.OnClickListener, AdapterView
        .OnItemClickListener {
    /**
     * Type codes stored on a Subject with setTIMU_TYPE and read back in MyAnserAdapter.getView,
     * whose switch picks the row's controls by value. That switch has no default branch, so any
     * other value leaves a recycled row as the previous row set it.
     */
    private final static int TYPE_JIANDA = 0;
    private final static int TYPE_DANXUAN = 1;
    private final static int TYPE_DUOXUAN = 2;
    private final static int TYPE_PANDUAN = 3;
    private TextView mTvjiequ;
    private TextView mTvShuruTigan;
    private TextView mTvshuruSize;
    private LinearLayout mLlShowdaan;
    private TextView mTvtiSize;
    private ListView mLvtimu;
    private TextView mTvNext;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {


        // Inflates with a null parent, so the root element's layout params of add_timu_layout are
        // not applied.
        View view = inflater.inflate(R.layout.add_timu_layout, null);

        mTvjiequ = (TextView) view.findViewById(R.id.tv_jiequ);
        mTvShuruTigan = (TextView) view.findViewById(R.id.tv_shuru_tg);
        mTvshuruSize = (TextView) view.findViewById(R.id.tv_shurutishu);
        mLlShowdaan = (LinearLayout) view.findViewById(R.id.ll_show_daan);
        mTvtiSize = (TextView) view.findViewById(R.id.tv_timu_size);
        mLvtimu = (ListView) view.findViewById(R.id.lv_add_timu);
        mTvNext = (TextView) view.findViewById(R.id.tv_add_next);
        mTvRemove = (TextView) view.findViewById(R.id.tv_remove);
        mTvShowtg = (TextView) view.findViewById(R.id.tv_show_tg);
        mListTg = (LinearAdapterView) view.findViewById(R.id.add_tg_list);
        rg_fenshu = (RadioGroup) view.findViewById(R.id.rg_fenshu);
        // Attaches listeners only after every lookup above, because initListener dereferences
        // those fields.
        initListener();
        return view;
    }

    public void initListener() {
        mTvjiequ.setOnClickListener(this);
        mTvShuruTigan.setOnClickListener(this);
        mTvshuruSize.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvRemove.setOnClickListener(this);
        mTvjiequ.setOnClickListener(this);
        mLvtimu.setOnItemClickListener(this);
        //单选监听
        rg_fenshu.setOnCheckedChangeListener(new MyCheckedChangeLIstener());

    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Needs mListTg from onCreateContentView. The adapter keeps the cropped image paths that
        // getImageTigan returns.
        mlistAdapter = new MyLIstAdapter(mListTg);
        mListTg.setAdapter(mlistAdapter);
    }

    private MyLIstAdapter mlistAdapter;
    /**
     * Slot count typed in showDialogTishu; 0 means no answer list, and since it starts at 0 the
     * list stays hidden until a count is confirmed.
     */
    private int DEFAULT_COUNT = 0;

    /**
     * Rebuilds the answer list from scratch: each call makes DEFAULT_COUNT new empty Subjects and
     * a new adapter, so types chosen earlier are lost. For example, a count of 3 gives rows
     * numbered 1 to 3 and the text 共3题. The confirming caller makes mLlShowdaan visible; only the
     * zero branch hides it here.
     */
    public void showTimuView() {
        System.out.println(DEFAULT_COUNT);
        if (DEFAULT_COUNT == 0) {
            mLvtimu.setVisibility(View.GONE);
            mLlShowdaan.setVisibility(View.GONE);
        } else {
            mSujects = new ArrayList<>();
            for (int i = 0; i < DEFAULT_COUNT; i++) {
                Subject subject = new Subject();
                mSujects.add(subject);
            }
            mTvtiSize.setText("共" + DEFAULT_COUNT + "题");
            mAnserAdapter = new MyAnserAdapter();
            mLvtimu.setAdapter(mAnserAdapter);
            mAnserAdapter.addAll(mSujects);
            setListViewHeight(mLvtimu);
            mLvtimu.setVisibility(View.VISIBLE);
        }

    }

    private MyAnserAdapter mAnserAdapter;

    private List<String> getImageTigan() {
        return mlistAdapter.getDatas();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        if (v == mTvjiequ) {
            // The anonymous subclass receives the crop result. The "pic_path" entry is added only
            // when it is non-null and the file exists, so a crop that yields no file adds nothing.
            startFragment(new ImageCuttingFragment() {
                @Override
                protected void finishForResult(Bundle b) {
                    super.finishForResult(b);
                    String path = b.getString("pic_path");
                    if (path != null && new File(path).exists()) {
                        mlistAdapter.add(path);
                    }
                }
            });
        } else if (v == mTvShuruTigan) {
            showDialogTigan();
        } else if (v == mTvshuruSize) {
            showDialogTishu();
        } else if (v == mTvNext) {
            // Appends a fresh page, titles it with the new total and moves to the last index. If
            // the pager then holds 3 pages, the title names page 3 and index 2 is shown.
            PagerFragment pager = ((PagerFragment)
                    getParentFragment());
            pager.addFragment(new
                    LuzhiTimuPagerItemFragment());
            pager.setTitle("添加第" + pager.getTotleItem() + "到题");
            pager.setCurrentItem(pager.getTotleItem() -
                    1);
        } else if (v == mTvRemove) {
            // Removal casts the parent to LuzhiTinuPagerFragment, while the next button only needs
            // PagerFragment, so removing needs that specific parent.
            LuzhiTinuPagerFragment pager = (LuzhiTinuPagerFragment) getParentFragment();
            pager.removeFagment(this);

        }
    }

    private ArrayList<Subject> mSujects;

    /**
     * Opens a dialog to pick the type of one slot. The Subject comes straight from the adapter, so
     * changing it in place and calling notifyDataSetChanged is enough to redraw the row.
     */
    public void showChoiceType(final Subject item) {
        final android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(getActivity());
        final android.app.AlertDialog dialog = build.create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edi_timu, null);
        dialog.setView(view);
        final Button cancle = (Button) view.findViewById(R.id.btn_edit_cancle);
        final RadioGroup rb_edit = (RadioGroup) view.findViewById(R.id.rg_edit);
        //设置单选监听
        rb_edit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any check stores the matching code, closes the dialog and refreshes. The list is
                // then re-measured because the new type shows or hides the choice area and so
                // changes the row height.
                if (checkedId == R
                        .id.rb_danxuan) {
                    item.setTIMU_TYPE(TYPE_DANXUAN);
                } else if (checkedId ==
                        R.id.rb_duoxuan) {
                    item.setTIMU_TYPE(TYPE_DUOXUAN);
                } else if (checkedId == R.id
                        .rb_jianda) {
                    item.setTIMU_TYPE(TYPE_JIANDA);
                } else if (checkedId ==
                        R.id.rb_panduan) {
                    item.setTIMU_TYPE(TYPE_PANDUAN);
                }
                dialog.dismiss();//关闭窗口
                //刷新listviewi的数据
                mAnserAdapter.notifyDataSetChanged();
                //重新计算listview的高度
                setListViewHeight(mLvtimu);
            }
        });

        //关闭
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    class MyCheckedChangeLIstener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    }

    /**
     * Question-slot rows. Each row shows its 1-based number, a type label, the answer controls for
     * that type and an edit area that opens showChoiceType.
     */
    class MyAnserAdapter extends EXBaseAdapter<Subject> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses a holder pattern: a new row caches its child views in its tag, and a recycled
            // row reads them back. Because rows are reused, each type case below must set every
            // visibility and label it relies on.
            HolderSubject holder = null;
            if (convertView == null) {
                holder = new HolderSubject();
                convertView = View.inflate(getActivity(), R.layout
                        .item_choice_timu, null);
                holder.ll_duoxuan = (LinearLayout) convertView.findViewById(R
                        .id.ll_duoxuan);
                holder.ll_edit = (LinearLayout) convertView.findViewById(R
                        .id.ll_edit);
                holder.rg_danxuan = (RadioGroup) convertView.findViewById(R
                        .id.rg_danxuan);
                holder.tv_shuzi = (TextView) convertView
                        .findViewById(R.id.tv_shuzi);
                holder.rl_choice = (RelativeLayout) convertView
                        .findViewById(R.id.rl_xuanze);
                holder.tv_timu = (TextView) convertView.findViewById(R.id
                        .tv_timu);
                holder.rb_a = (RadioButton) convertView.findViewById(R.id
                        .rb_a);
                holder.rb_b = (RadioButton) convertView.findViewById(R.id
                        .rb_b);
                holder.rb_c = (RadioButton) convertView.findViewById(R.id
                        .rb_c);
                holder.rb_d = (RadioButton) convertView.findViewById(R.id
                        .rb_d);

                convertView.setTag(holder);
            } else {
                holder = (HolderSubject) convertView.getTag();
            }
            //设置题目中序号

            int shuzi = position + 1;
            holder.tv_shuzi.setText(shuzi + "");
            //设置题的限行

            int TYPE = getItem(position)
                    .getTIMU_TYPE();
            switch (TYPE) {
                // Single choice and true/false share rg_danxuan. This case restores C and D and
                // the A to D labels in case a recycled true/false row had hidden or relabelled
                // them.
                case TYPE_DANXUAN://单选
                    holder.rl_choice.setVisibility(View
                            .VISIBLE);
                    holder.rg_danxuan.setVisibility
                            (View.VISIBLE);
                    holder.ll_duoxuan.setVisibility
                            (View.GONE);
                    holder.rb_c.setVisibility(View
                            .VISIBLE);
                    holder.rb_d.setVisibility(View
                            .VISIBLE);
                    holder.rb_a.setText("A");
                    holder.rb_b.setText("B");
                    holder.rb_c.setText("C");
                    holder.rb_d.setText("D");
                    holder.tv_timu.setText("单选题");
                    break;
                // Multiple choice swaps the radio group for ll_duoxuan; the radio labels are left
                // alone since that group is hidden.
                case TYPE_DUOXUAN: //多选

                    holder.rl_choice.setVisibility(View
                            .VISIBLE);
                    holder.ll_duoxuan.setVisibility
                            (View.VISIBLE);
                    holder.rg_danxuan.setVisibility
                            (View.GONE);
                    holder.tv_timu.setText("多选题");
                    break;
                // Short answer hides the whole choice area; the inner visibilities are set again
                // by whichever choice type reuses this row next.
                case TYPE_JIANDA://简答

                    holder.tv_timu.setText("简答题");
                    holder.rl_choice.setVisibility
                            (View.GONE);
                    break;
                // True/false relabels the first two radio buttons and hides C and D.
                case TYPE_PANDUAN:

                    holder.rl_choice.setVisibility(View
                            .VISIBLE);
                    holder.rg_danxuan.setVisibility
                            (View.VISIBLE);
                    holder.ll_duoxuan.setVisibility
                            (View.GONE);
                    holder.rb_a.setText("对");
                    holder.rb_b.setText("错");
                    holder.tv_timu.setText("判断题");
                    holder.rb_c.setVisibility(View
                            .GONE);
                    holder.rb_d.setVisibility(View
                            .GONE);
                    break;
            }
            // Sets a fresh listener on every bind, so the click targets the Subject at this row's
            // current position, not the one the recycled view first showed.
            holder.ll_edit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    showChoiceType(getItem(position));
                }
            });

            return convertView;
        }
    }

    /**
     * Rows of stem image paths in the LinearAdapterView passed to the constructor; each row shows
     * the image and a delete button.
     */
    class MyLIstAdapter extends LinearAdapterView.LinearAdapter<String> {

        public MyLIstAdapter(LinearAdapterView adapterVew) {
            super(adapterVew);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup
                parent) {
            // Creates the holder only for a new view, but reads it from the tag in both cases, so
            // a recycled view keeps the child views it was built with.
            HolderTigan holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.ex_tigan_item_layout, parent,
                                false);
                holder = new HolderTigan();
                holder.imageView = (ImageView) convertView.findViewById(R.id
                        .image);
                holder.deleteView = (ImageView) convertView.findViewById(R
                        .id.delete);
                convertView.setTag(holder);
            }
            final String address = getItem(position);
            final HolderTigan holder2 = (HolderTigan) convertView.getTag();
            //加载图片
            App.getInstance(getActivity()).getBitmapUtils().display
                    (holder2.imageView, address, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view,
                                                      Bitmap bitmap) {
                            ViewGroup.LayoutParams params = holder2.imageView
                                    .getLayoutParams();
                            // Loads the path and, once the bitmap arrives, sets the height to keep
                            // its aspect ratio at the view's current width. A 600-pixel-wide view
                            // and a 1200×800 bitmap give 600 × 800 / 1200 = 400; the product is
                            // taken before the integer division.
                            params.height = holder2.imageView.getWidth() *
                                    bitmap.getHeight() / bitmap.getWidth();
                            holder2.imageView.setLayoutParams(params);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

            holder2.deleteView.setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the path captured at this bind by value rather than by position.
                    remove(address);
                }
            });
            return convertView;
        }
    }

    /**
     * Opens a full-screen editor instead of a dialog: an anonymous PublishTopicFragment with its
     * own title and hint, no image button and no white list, whose text is copied into mTvShowtg.
     */
    public void showDialogTigan() {
        //输入题干

        PublishTopicFragment f = new
                PublishTopicFragment(null) {
                    @Override
                    public String getTitle(Context context) {
                        return "输入题干";
                    }

                    @Override
                    protected boolean isShowWhiteList() {
                        return false;
                    }

                    // Makes the stem view visible as soon as the editor opens and loads its text
                    // if not blank, so editing resumes from the last stem; the keyboard opens on
                    // the field.
                    @Override
                    protected void onActivityPrepared(Bundle savedInstanceState) {
                        super.onActivityPrepared(savedInstanceState);
                        mTvShowtg.setVisibility(View.VISIBLE);
                        setRightText("确定");
                        // Sends the right text to this class's onClick, which handles confirming
                        // and passes every other view to the parent class.
                        getRightText().setOnClickListener(this);
                        if (!mTvShowtg.getText().toString
                                ().trim().equals("")) {
                            editContent.setText(mTvShowtg
                                    .getText());
                        }
                        Utils.
                                openSoftKeyboard
                                        (editContent);
                    }

                    @Override
                    protected boolean hasImageButton
                            () {
                        return false;
                    }

                    @Override
                    protected String getHint() {
                        return "请输入题干...";
                    }

                    @Override
                    public void onClick(View v) {
                        // Confirming with blank text clears and hides the stem; otherwise the
                        // untrimmed text is copied. Either way the keyboard closes and the editor
                        // finishes.
                        if (v == getRightText()) {
                            String text = editContent
                                    .getText()
                                    .toString();
                            if (text.trim().equals("")) {
                                mTvShowtg.setText("");
                                mTvShowtg
                                        .setVisibility
                                                (View
                                                        .GONE);
                            } else {
                                mTvShowtg.setText(text);
                            }
                            Utils.closeSoftKeyboard
                                    (editContent);
                            finish();
                        } else {
                            super.onClick(v);
                        }

                    }

                    @Override
                    public boolean back() {
                        return false;
                    }

                    // Repeats the copy when the editor is destroyed, so leaving by any route still
                    // keeps the text. Blank text here hides the view but, unlike confirm, leaves
                    // its old text in place.
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        String text = editContent
                                .getText()
                                .toString();
                        if (text.trim().equals("")) {
                            mTvShowtg
                                    .setVisibility
                                            (View
                                                    .GONE);
                        } else {
                            mTvShowtg.setText(text);
                        }
                    }
                };
        startFragment(f);


    }

    /**
     * Asks for the slot count in a dialog and closes it on confirm. Blank input hides the list and
     * resets DEFAULT_COUNT to 0. Text that is not an int, such as 99999999999, which is beyond int
     * range, returns with nothing changed. A parsed number shows the answer area and rebuilds the
     * list through showTimuView.
     */
    public void showDialogTishu() {
        //弹出输入题数的对线框
        final android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(getActivity());
        final android.app.AlertDialog dialog = build.create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_layout, null);
        dialog.setView(dialogView);

        //设置对话框显示标题
        ((TextView) dialogView.findViewById(R.id.title)).setText("请输入题数");

        final EditText dialog_edit = (EditText) dialogView.findViewById(R
                .id.edit_message);
        // Limits the keyboard to digits; the parse below still handles text that does not fit an
        // int.
        dialog_edit.setInputType(InputType.TYPE_CLASS_NUMBER);


        dialogView.findViewById(R.id.edit_cancel).setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialogView.findViewById(R.id.edit_sure).setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final String fenshu = dialog_edit.getText()
                        .toString()
                        .trim();
                if (!fenshu.equals("")) {
                    int count;
                    try {
                        count = Integer.parseInt(fenshu);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    mLlShowdaan.setVisibility(View.VISIBLE);
                    DEFAULT_COUNT = count;
                    showTimuView();
                } else {
                    mLlShowdaan.setVisibility(View.GONE);
                    mLvtimu.setVisibility(View.GONE);
                    DEFAULT_COUNT = 0;
                }


            }
        });

        dialog.show();

    }

    // 计算底部listview的高度
    private void setListViewHeight(ListView lv) {
        // Sizes the list to all its rows. Each row is built with no convertView and measured
        // unbounded by measure(0, 0), and the heights are summed with one divider between each
        // pair. Three rows of 100 pixels and a divider of 2 give 300 + 2 × 2 = 304. A null list or
        // adapter leaves the layout unchanged.
        int height = 0;
        if (lv == null || lv.getAdapter() == null) {
            return;
        }
        int c = lv.getAdapter().getCount();
        for (int i = 0; i < c; i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            v.measure(0, 0);
            height += v.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = height + (lv.getDividerHeight() * (lv.getAdapter()
                .getCount() - 1));
        lv.setLayoutParams(params);
    }

    private TextView mTvShowtg;
    private TextView mTvRemove;
    private LinearAdapterView mListTg;
    private RadioGroup rg_fenshu;

    /**
     * Child views of one question row, cached in its tag by MyAnserAdapter so a reused row skips
     * findViewById.
     */
    static class HolderSubject {
        public LinearLayout ll_duoxuan;
        public RadioGroup rg_danxuan;
        public TextView tv_shuzi;
        public TextView tv_timu;
        public RadioButton rb_a;
        public RadioButton rb_b;
        public RadioButton rb_c;
        public RadioButton rb_d;
        public LinearLayout ll_edit;
        public RelativeLayout rl_choice;
    }

    /**
     * Child views of one stem-image row: the picture and its delete button.
     */
    static class HolderTigan {
        ImageView imageView;
        ImageView deleteView;
    }
}
