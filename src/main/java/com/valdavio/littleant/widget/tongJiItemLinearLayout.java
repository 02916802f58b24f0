/*
 * Builds one statistics row for a single exam question and lets the viewer drill into which users
 * gave each answer. The constructor calls initView, which picks a layout by question type: six
 * options A–F for choice questions, two options for true/false questions, or the reference answer
 * text and images for short-answer and fill-in questions. It then fills counts and percentages
 * from the statistics map. Each count text gets an onClickItemListener holding one user list; a
 * tap opens a popup grid of those users, kept in the single window field. Tapping a user closes
 * the popup and passes that user to the listener given to setOnSelectImageListener, so that setter
 * needs to be called before a user is tapped.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.PhotoSlideActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.TeacherPiGaiFragment;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmQuestion;
import com.valdavio.littleant.modle.ExmQuestionOptionStatistics;
import com.valdavio.littleant.modle.ExmQuestionStatistics;
import com.valdavio.littleant.modle.ExmQuestionType;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.EXToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class tongJiItemLinearLayout extends LinearLayout {

    /**
     * Only the most recent popup is kept; showPopupWindow replaces it on each call, and
     * dismissPopwindow and onConfigurationChanged close whichever one this field points to.
     */
    private PopupWindow window;
    /**
     * Invoked directly when a user in the popup grid is tapped.
     */
    private OnSelectImageListener selectedListener;

    public tongJiItemLinearLayout(Context context, ExmQuestion exmQuestion, Map<Long, ExmQuestionStatistics> exmSubmitResults, boolean isShowLine, int firstNum) {
        super(context);
        initView(context, exmQuestion, exmSubmitResults, isShowLine, firstNum);
    }

    /**
     * Each call inflates a fresh layout and appends it with addView, so calling this again adds a
     * second row rather than replacing the first. Question types other than the four handled here
     * add nothing. For each handled type, a question id missing from exmSubmitResults still adds
     * the row, but without counts or click listeners. If either the right or wrong user list is
     * null, the method returns before addView, and this layout stays empty.
     */
    public void initView(final Context context, final ExmQuestion exmQuestion, Map<Long, ExmQuestionStatistics> exmSubmitResults, boolean isShowLine, int firstNum) {
        if (exmQuestion.getType() == ExmQuestionType.TYPE_XUANZE) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.tongji_xuanze_item_layout, this, false);
            TextView a = (TextView) rootView.findViewById(R.id.a);
            TextView title_answer = (TextView) rootView.findViewById(R.id.title_answer);
            // The row number comes first, so firstNum 3 with answer "B" shows "3.正确答案: B".
            title_answer.setText(firstNum + ".正确答案: " + exmQuestion.getTextAnswer());
            // setFlags replaces the whole flag set, including any anti-alias flag, which is why
            // setAntiAlias is called again right after it.
            a.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 下划线
            a.getPaint().setAntiAlias(true);// 抗锯齿

            TextView b = (TextView) rootView.findViewById(R.id.b);
            b.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 下划线
            b.getPaint().setAntiAlias(true);// 抗锯齿

            TextView c = (TextView) rootView.findViewById(R.id.c);
            c.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 下划线
            c.getPaint().setAntiAlias(true);// 抗锯齿

            TextView d = (TextView) rootView.findViewById(R.id.d);
            d.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 下划线
            d.getPaint().setAntiAlias(true);// 抗锯齿

            TextView e = (TextView) rootView.findViewById(R.id.e);
            e.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 下划线
            e.getPaint().setAntiAlias(true);// 抗锯齿

            TextView f = (TextView) rootView.findViewById(R.id.f);
            f.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 下划线
            f.getPaint().setAntiAlias(true);// 抗锯齿

            TextView aL = (TextView) rootView.findViewById(R.id.aL);
            TextView bL = (TextView) rootView.findViewById(R.id.bL);
            TextView cL = (TextView) rootView.findViewById(R.id.cL);
            TextView dL = (TextView) rootView.findViewById(R.id.dL);
            TextView eL = (TextView) rootView.findViewById(R.id.eL);
            TextView fL = (TextView) rootView.findViewById(R.id.fL);

            TextView rightNumText = (TextView) rootView.findViewById(R.id.rightNumText_xuanze);
            TextView cuowuNumText = (TextView) rootView.findViewById(R.id.cuowuNumText_xuanze);
            TextView zhengquelvText = (TextView) rootView.findViewById(R.id.zhengquelvText);
            View lineView = rootView.findViewById(R.id.lineView);
            // 判断是否显示横线
            if (!isShowLine) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
            if (exmSubmitResults.containsKey(exmQuestion.getId())) {
                ExmQuestionStatistics exmQuestionStatistics = exmSubmitResults.get(exmQuestion.getId());
                // Both lists are read below for their sizes and click handlers; if either is null,
                // the early return also skips addView.
                if (exmQuestionStatistics.getRightUsers() == null || exmQuestionStatistics.getWrongUsers() == null) {
                    return;
                }
                // The percent is turned into a string and passed through
                // TeacherPiGaiFragment.stringDeletePaint before the "%" is added.
                zhengquelvText.setText("正确率:" + TeacherPiGaiFragment.stringDeletePaint("" + exmQuestionStatistics.getRightPercent()) + "%");
                rightNumText.setText("正确:" + exmQuestionStatistics.getRightUsers().size());
                cuowuNumText.setText("答错:" + exmQuestionStatistics.getWrongUsers().size());
                // Every option's user list from here on is read for its size and handed to a click
                // listener, so each list for A–F must be non-null.
                ExmQuestionOptionStatistics optionStatistics = exmQuestionStatistics.getOptionStatistics();
                // Option A's text and listener are set before the other listeners, and B–F texts
                // come after them; the order has no effect because each call touches a separate
                // view.
                a.setText(optionStatistics.getOptionASelectUsers().size() + "");
                a.setOnClickListener(new onClickItemListener(optionStatistics.getOptionASelectUsers()));
                b.setOnClickListener(new onClickItemListener(optionStatistics.getOptionBSelectUsers()));
                c.setOnClickListener(new onClickItemListener(optionStatistics.getOptionCSelectUsers()));
                d.setOnClickListener(new onClickItemListener(optionStatistics.getOptionDSelectUsers()));
                e.setOnClickListener(new onClickItemListener(optionStatistics.getOptionESelectUsers()));
                f.setOnClickListener(new onClickItemListener(optionStatistics.getOptionFSelectUsers()));

                // Tapping the overall right or wrong count opens the same popup, showing the users
                // from that list.
                rightNumText.setOnClickListener(new onClickItemListener(exmQuestionStatistics.getRightUsers()));
                cuowuNumText.setOnClickListener(new onClickItemListener(exmQuestionStatistics.getWrongUsers()));

                b.setText(optionStatistics.getOptionBSelectUsers().size() + "");
                c.setText(optionStatistics.getOptionCSelectUsers().size() + "");
                d.setText(optionStatistics.getOptionDSelectUsers().size() + "");
                e.setText(optionStatistics.getOptionESelectUsers().size() + "");
                f.setText(optionStatistics.getOptionFSelectUsers().size() + "");

                // The per-option percentage labels get the value without a "%" sign, unlike
                // zhengquelvText.
                aL.setText(TeacherPiGaiFragment.stringDeletePaint(optionStatistics.getOptionASelectPercent() + ""));
                bL.setText(TeacherPiGaiFragment.stringDeletePaint(optionStatistics.getOptionBSelectPercent() + ""));
                cL.setText(TeacherPiGaiFragment.stringDeletePaint(optionStatistics.getOptionCSelectPercent() + ""));
                dL.setText(TeacherPiGaiFragment.stringDeletePaint(optionStatistics.getOptionDSelectPercent() + ""));
                eL.setText(TeacherPiGaiFragment.stringDeletePaint(optionStatistics.getOptionESelectPercent() + ""));
                fL.setText(TeacherPiGaiFragment.stringDeletePaint(optionStatistics.getOptionFSelectPercent() + ""));
            }
            addView(rootView);
        } else if (exmQuestion.getType() == ExmQuestionType.TYPE_PANDUAN) {
            // 判断题布局
            View rootView = LayoutInflater.from(context).inflate(R.layout.tongji_panduan_item_layout, this, false);

            TextView title_answer = (TextView) rootView.findViewById(R.id.title_answer);
            // The stored answer must parse as an integer: "0" shows 错, and any other integer, such
            // as "1", shows 对. Text that does not parse throws NumberFormatException here, before
            // any view is added.
            if (Integer.parseInt(exmQuestion.getTextAnswer()) == 0) {
                title_answer.setText("正确答案: 错");
            } else {
                title_answer.setText("正确答案: 对");
            }

            TextView a = (TextView) rootView.findViewById(R.id.dui);
            a.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 下划线
            a.getPaint().setAntiAlias(true);// 抗锯齿

            TextView b = (TextView) rootView.findViewById(R.id.cuo);
            b.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   // 下划线
            b.getPaint().setAntiAlias(true);// 抗锯齿

            TextView aL = (TextView) rootView.findViewById(R.id.aL);
            TextView bL = (TextView) rootView.findViewById(R.id.bL);

            TextView rightNumText = (TextView) rootView.findViewById(R.id.rightNumText);
            TextView cuowuNumText = (TextView) rootView.findViewById(R.id.cuowuNumText);
            TextView zhengquelvText = (TextView) rootView.findViewById(R.id.zhengquelvText);
            if (exmSubmitResults.containsKey(exmQuestion.getId())) {
                ExmQuestionStatistics exmQuestionStatistics = exmSubmitResults.get(exmQuestion.getId());
                if (exmQuestionStatistics.getRightUsers() == null || exmQuestionStatistics.getWrongUsers() == null) {
                    return;
                }
                // These two lists come from the option statistics, meaning who picked each choice.
                // They are separate from getRightUsers and getWrongUsers, which feed the right and
                // wrong count texts below.
                a.setOnClickListener(new onClickItemListener(exmQuestionStatistics.getOptionStatistics().getOptionRightSelectUsers()));
                b.setOnClickListener(new onClickItemListener(exmQuestionStatistics.getOptionStatistics().getOptionWrongSelectUsers()));
                zhengquelvText.setText("正确率:" + TeacherPiGaiFragment.stringDeletePaint("" + exmQuestionStatistics.getRightPercent()) + "%");
                rightNumText.setText("正确:" + exmQuestionStatistics.getRightUsers().size());
                cuowuNumText.setText("答错:" + exmQuestionStatistics.getWrongUsers().size());
                ExmQuestionOptionStatistics optionStatistics = exmQuestionStatistics.getOptionStatistics();
                a.setText(optionStatistics.getOptionRightSelectUsers().size() + "");
                b.setText(optionStatistics.getOptionWrongSelectUsers().size() + "");

                aL.setText(TeacherPiGaiFragment.stringDeletePaint(optionStatistics.getOptionRightSelectPercent() + ""));
                bL.setText(TeacherPiGaiFragment.stringDeletePaint(optionStatistics.getOptionWrongSelectPercent() + ""));

                rightNumText.setOnClickListener(new onClickItemListener(exmQuestionStatistics.getRightUsers()));
                cuowuNumText.setOnClickListener(new onClickItemListener(exmQuestionStatistics.getWrongUsers()));
            }
            // The divider is looked up after the statistics block, so the early return above
            // leaves it unset as well as skipping addView.
            View lineView = rootView.findViewById(R.id.lineView);
            if (!isShowLine) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
            addView(rootView);
        } else if (exmQuestion.getType() == ExmQuestionType.TYPE_JIANDA || exmQuestion.getType() == ExmQuestionType.TYPE_TIANKONG) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.tongji_jianda_item_layout, this, false);
            TextView textAnswer = (TextView) rootView.findViewById(R.id.textAnswer);
            GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
            // The image answer is a comma-separated list, so "a.jpg,b.jpg" fills two grid cells;
            // null or an empty string hides the grid.
            if (exmQuestion.getImageAnswer() != null && !"".equals(exmQuestion.getImageAnswer())) {
                final TongJiItemAdapter shiJuanItemAdapter = new TongJiItemAdapter();
                gridView.setAdapter(shiJuanItemAdapter);
                ArrayList<String> strings = new ArrayList<String>();
                String[] split = exmQuestion.getImageAnswer().split(",");
                // String.split drops trailing empty pieces, so "a.jpg," gives a single entry,
                // while an empty piece in the middle is kept and shown as a cell.
                for (int i = 0; i < split.length; i++) {
                    strings.add(split[i]);
                }

                shiJuanItemAdapter.addAll(strings);
                shiJuanItemAdapter.notifyDataSetChanged();
                gridView.setVisibility(View.VISIBLE);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The tapped entry is sent along with the full list, so the slide screen
                        // gets both the whole set and the image to show.
                        String item = shiJuanItemAdapter.getItem(position);
                        Intent intent = new Intent(context, PhotoSlideActivity.class);
                        // The cast only works if getDatas returns an ArrayList at runtime; any
                        // other List type throws ClassCastException when the cell is tapped.
                        intent.putStringArrayListExtra("datas", (ArrayList<String>) shiJuanItemAdapter.getDatas());
                        intent.putExtra("currentData", item);
                        context.startActivity(intent);
                    }
                });
            } else {
                gridView.setVisibility(View.GONE);
            }

            TextView rightNumText = (TextView) rootView.findViewById(R.id.rightNumText_jianda);
            TextView cuowuNumText = (TextView) rootView.findViewById(R.id.cuowuNumText_jianda);
            TextView zhengquelvText = (TextView) rootView.findViewById(R.id.zhengquelvText);

            // The text answer is shown only when it is non-null and non-empty, so an answer made
            // only of images shows just the grid.
            if (exmQuestion.getTextAnswer() != null && !"".equals(exmQuestion.getTextAnswer())) {
                textAnswer.setVisibility(View.VISIBLE);
                textAnswer.setText(exmQuestion.getTextAnswer());
            } else {
                textAnswer.setVisibility(View.GONE);
            }
            // Short-answer and fill-in rows have no per-option counts; only the overall right and
            // wrong lists can be tapped here.
            if (exmSubmitResults.containsKey(exmQuestion.getId())) {
                ExmQuestionStatistics exmQuestionStatistics = exmSubmitResults.get(exmQuestion.getId());
                if (exmQuestionStatistics.getRightUsers() == null || exmQuestionStatistics.getWrongUsers() == null) {
                    return;
                }
                zhengquelvText.setText("正确率:" + TeacherPiGaiFragment.stringDeletePaint("" + exmQuestionStatistics.getRightPercent()) + "%");
                rightNumText.setText("正确:" + exmQuestionStatistics.getRightUsers().size());
                cuowuNumText.setText("答错:" + exmQuestionStatistics.getWrongUsers().size());
                rightNumText.setOnClickListener(new onClickItemListener(exmQuestionStatistics.getRightUsers()));
                cuowuNumText.setOnClickListener(new onClickItemListener(exmQuestionStatistics.getWrongUsers()));
            }
            View lineView = rootView.findViewById(R.id.lineView);
            if (!isShowLine) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
            addView(rootView);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissPopwindow();
    }

    /**
     * A new popup view, adapter and window are built on every call. The tapped view is used only
     * as the anchor for showAtLocation, and the popup is centred on screen whatever that view's
     * position is.
     */
    private void showPopupWindow(View view, List<Users> users) {

        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.tongji_user_pop, null);
        ImageView cancel = (ImageView) popupView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopwindow();
            }
        });
        GridView gridView = (GridView) popupView.findViewById(R.id.grid_view);
        final UserItemAdapter userItemAdapter = new UserItemAdapter();
        gridView.setAdapter(userItemAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopwindow();
                // The popup is dismissed before the listener runs, so the listener can open its
                // own UI without the popup still on top.
                selectedListener.onSelectImage(userItemAdapter.getItem(position));

            }
        });
        // The users list is shown as given, so a user appearing twice in it gets two cells.
        userItemAdapter.addAll(users);
        userItemAdapter.notifyDataSetChanged();
        // The popup fills the screen width and is only as tall as its content.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置PopupWindow可获得焦点
        window.setFocusable(true);
        //设置触摸外面时消失
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // A fully transparent drawable still counts as a background, which together with
        // setFocusable lets an outside touch close the popup.
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.pop_anim_style);
        window.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Returns true only for landscape; portrait, undefined and any other orientation value all
     * return false.
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    private void dismissPopwindow() {
        // The null check covers the case where no popup has been shown yet, and isShowing avoids
        // dismissing a popup that is already closed.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    public void setOnSelectImageListener(OnSelectImageListener listener) {
        this.selectedListener = listener;
    }

    /**
     * Receives the user chosen in the popup grid. Despite the method name, it is passed a Users
     * object, not an image.
     */
    public interface OnSelectImageListener {
        void onSelectImage(Users item);
    }

    /**
     * Captures one user list when the row is built; later changes to that list object are what a
     * tap will show.
     */
    public class onClickItemListener implements OnClickListener {
        private List<Users> users;

        public onClickItemListener(List<Users> users) {
            this.users = users;
        }

        @Override
        public void onClick(View v) {
            // The list must be non-null, since size is called on it. An empty list shows the
            // "没有人!" toast instead of an empty popup.
            if (users.size() != 0) {
                showPopupWindow(v, users);
            } else {
                EXToastUtils.getInstance(getContext()).show("没有人!");
            }

        }
    }

    /**
     * Reuses the exam-paper image cell layout for the answer images; its delete button is hidden
     * on every bind because these images are only for viewing.
     */
    private class TongJiItemAdapter extends EXBaseAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated and its holder stored in the tag only when no recycled view
            // is given. Recycled views reuse the holder read back from the tag below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shijuan_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            String item = getItem(position);
            // Hidden on every bind, not only at inflation, so recycled cells also have it hidden.
            holder.delete.setVisibility(View.GONE);
            // The entry string from the split image answer is handed to the app-wide BitmapUtils
            // to load into the cell.
            App.getInstance(App.getContext()).getBitmapUtils().display(holder.image, item);
            return convertView;
        }

        private class ViewHolder {
            private ImageView delete;
            private ImageView image;
        }
    }

    /**
     * Feeds the popup grid: each cell shows one user's name and avatar.
     */
    public class UserItemAdapter extends EXBaseAdapter<Users> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tongji_grid_item, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            Users item = getItem(position);
            holder.name.setText(item.getUserName());
            // Uses the outer layout's context for the App instance, while TongJiItemAdapter uses
            // App.getContext().
            App.getInstance(tongJiItemLinearLayout.this.getContext()).getBitmapUtils().display(holder.image, item.getAvatar());
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            TextView name;
        }
    }
}
