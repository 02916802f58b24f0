/*
 * Shows the exams for the logged-in identity as a paged list that can be pulled to refresh, and
 * opens a different detail screen depending on the user type. requestData asks WebService for one
 * page at a time. ZuJuanAdapter groups rows by day: a row shows its date header only when its
 * formatted start date differs from the row above it. Teachers also get a publish entry; when the
 * publish screen is destroyed, this list reloads itself. The isSelect hook, false here, switches
 * item clicks from navigation to single selection into mChechedSubjects and adds a save button.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ExmPush;
import com.valdavio.littleant.modle.PBTeacher;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExamFragment extends RequestFragment<ExmPush> implements AdapterView.OnItemClickListener {

    private ZuJuanAdapter mAdapter;
    private ExSwipeRefreshLayout mPullToRefreshView;
    private ListView mListView;
    private LinearLayout zujuan;
    private ImageView zujuanImage;
    private TextView kaoshiText;
    /**
     * Keyed by exam id. In select mode it holds at most one exam, because onItemClick clears it
     * before each put.
     */
    private Map<Long, ExmPush> mChechedSubjects = new LinkedHashMap<Long, ExmPush>();

    public ExamFragment() {
    }

    /**
     * Returns the ListView found in onCreateContentView, so it is null until that method has run.
     */
    @Override
    protected View onCreateAbsListView() {
        return mListView;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(
                R.layout.ex_zujuan_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mListView = (ListView) rootView.findViewById(R.id.list_view);

        zujuan = (LinearLayout) rootView.findViewById(R.id.zujuan);
        kaoshiText = (TextView) rootView.findViewById(R.id.kaoshiText);
        zujuanImage = (ImageView) rootView.findViewById(R.id.zujuanImage);
        zujuanImage.setImageResource(R.drawable.icon_buzhi_new);
        kaoshiText.setText(getString(R.string.release_paper));
        zujuan.setOnClickListener(this);

        // Only the "TEAC" user type sees the publish entry; every other type, students included,
        // gets GONE, so the entry takes no space.
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
            zujuan.setVisibility(View.VISIBLE);
        } else {
            zujuan.setVisibility(View.GONE);
        }
        mListView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.my_exam);
    }

    @Override
    public void onClick(View v) {
        // The anonymous subclass hooks onDestroy so that closing the publish screen triggers
        // autoRefreshData, and a newly published exam shows up without a manual pull.
        if (v == zujuan) {
            startFragment(new PublishZuJuanFragment() {

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    ExamFragment.this.autoRefreshData();
                }
            });

        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void requestData(
            ObjectRequest<ExmPush, QXResponse<List<ExmPush>>> request,
            Pagination pagination) {
        // The page number is passed as a string along with the identity stored in App; the request
        // object carries the response back to the base class.
        WebService.getInsance(getActivity()).getExms(request,App.getInstance(getActivity()).getIdent(), pagination.getPageNo() + "");
    }

    private class ZuJuanAdapter extends EXBaseAdapter<ExmPush> {

        private class ViewHolder {
            //			实时显示考试
            private TextView title;
            private TextView startTime;
            private TextView endTime;
            private ImageView image;
            private ImageView imageEnd;

            //			根据日期显示考试
            private TextView clazzName;//班级名称
            private TextView tv_date;//考试日期
            private RelativeLayout rl_content;
            private ImageView im_kemu;
            private View view_head;
            private View content_line;
            private ImageView im_arrow;
        }

        /**
         * Used for a row whose start date matches the previous row. The date and its icon become
         * INVISIBLE, the connecting line is shown and the top margin drops to 0, so the row sits
         * directly under its group.
         */
        private void hideToSame(ViewHolder holder) {
            //日期与前一个相同 则隐藏日期
            holder.image.setVisibility(View.INVISIBLE);
            holder.tv_date.setVisibility(View.INVISIBLE);
            holder.content_line.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            lp.topMargin = 0;
            holder.rl_content.setLayoutParams(lp);
        }

        /**
         * Undoes everything hideToSame sets. Rows are recycled, so each bind must set the line,
         * the date, the icon and the margin explicitly. The dp_70_80 top margin leaves room for
         * the date header.
         */
        private void showToDiff(ViewHolder holder) {
            //日期不同则显示日期
            holder.content_line.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.tv_date.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rl_content.getLayoutParams();
            lp.topMargin = ExamFragment.this.getActivity().getResources().getDimensionPixelOffset(R.dimen.dp_70_80);
            holder.rl_content.setLayoutParams(lp);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.exam_list_item_layout_new, parent, false);
                holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.startTime = (TextView) convertView
                        .findViewById(R.id.date);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.image);
                holder.endTime = (TextView) convertView
                        .findViewById(R.id.time_end);
                holder.imageEnd = (ImageView) convertView
                        .findViewById(R.id.im_finish);

                holder.clazzName = (TextView) convertView.findViewById(R.id.clazzName);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
                holder.im_kemu = (ImageView) convertView.findViewById(R.id.im_kemu);
                holder.view_head = convertView.findViewById(R.id.view_head);
                holder.content_line = convertView.findViewById(R.id.content_line);
                holder.im_arrow = (ImageView) convertView.findViewById(R.id.im_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ExmPush exmPaper = getItem(position);
            // The finish icon is always hidden and the arrow always shown, reset on every bind
            // because convertView may come from a row in another state.
            holder.imageEnd.setVisibility(View.GONE);
            holder.im_arrow.setVisibility(View.VISIBLE);
            holder.tv_date.setText(DateUtil.formatPretty(exmPaper.getStartTime(), false));
            // The grouping compares formatted strings and not timestamps. Two exams on the same
            // day at 09:00 and 14:00 give equal strings, so the second is drawn as a continuation.
            // The adapter does not sort, so same-day exams group only when they are next to each
            // other.
            if (position > 0) {
                //不是第一个  就去获取数组里前一个对象。用来判断日期是否相同
                ExmPush proItem = getItem(position - 1);
                // This is the same item as exmPaper, fetched again by the same position.
                ExmPush afItem = getItem(position);
                String proTime = DateUtil.formatPretty(proItem.getStartTime(), false);
                String afTime = DateUtil.formatPretty(afItem.getStartTime(), false);
                if (afTime.equals(proTime)) {
                    //日期与前一个相同 则隐藏日期
                    holder.view_head.setVisibility(View.GONE);
                    hideToSame(holder);
                } else {
                    //日期不同则显示日期
                    holder.view_head.setVisibility(View.GONE);
                    showToDiff(holder);
                }
            } else {
                //是第一个  则显示日期
                holder.view_head.setVisibility(View.VISIBLE);
                showToDiff(holder);
            }
            // HH:mm keeps only the time of day because the date is already in tv_date. For
            // example, a start at 08:30 and an end at 10:00 render as "时间: 08:30" and " - 10:00".
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            // The grade name and class name are joined with no separator between them.
            holder.clazzName.setText("班级: " + exmPaper.getClazz().getGrade().getName() + exmPaper.getClazz().getName());
            holder.startTime.setText("时间: " + format.format(exmPaper.getStartTime()));
            holder.endTime.setText(" - " + format.format(exmPaper.getEndTime()));
            holder.title.setText(exmPaper.getPaper().getTitle());
            subjectIcon(holder.im_kemu, exmPaper);
            return convertView;
        }
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        // On first use it creates the adapter and loads page one. When the view is rebuilt, for
        // example after returning from a pushed fragment, the existing adapter and its data are
        // attached to the new ListView and redrawn without a new request.
        super.onActivityPrepared(savedInstanceState);
        // In select mode the right logo is replaced by a save label. Its clicks reach onClick,
        // which passes them to super.onClick because the label is not zujuan.
        if (isSelect()) {
            getRightLogo().setVisibility(View.GONE);
            setRightText(getString(R.string.save));
            getRightText().setOnClickListener(this);
        }
        if (mAdapter == null) {
            mPullToRefreshView.setCanRefresh(true);
            mAdapter = new ZuJuanAdapter();
            mListView.setAdapter(mAdapter);
            requestFirstData();
        } else {
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Always false here; a subclass overrides it to turn item clicks into single selection.
     */
    protected boolean isSelect() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (isSelect()) {
            // Clearing first makes the selection single: tapping a second exam replaces the first.
            mChechedSubjects.clear();
            ExmPush mat = mAdapter.getItem(position);
            mChechedSubjects.put(mat.getId(), mat);
            mAdapter.notifyDataSetChanged();
        } else {
            // Only "STUD" opens the student view of the exam. Any other user type opens the
            // grading and statistics screen, which receives the exam id and paper id as strings.
            if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
                //学生端查看考试
                ExmPush exmPush = mAdapter.getDatas().get(position);
                startFragment(new StudentExamContentFragment(exmPush));
            } else {
                //老师端查看考试
                long exmId = mAdapter.getItem(position).getId();
                long paperId = mAdapter.getItem(position).getPaper().getId();
                startFragment(new TeacherPiGaiAndTongJiFragment(exmId + "", paperId + ""));
            }
        }
    }

    /**
     * The course name is trimmed before it is matched to an icon, and any unlisted name gets the
     * generic icon. With no teacher, the generic icon is shown too.
     */
    private void subjectIcon(ImageView image, ExmPush exmPush) {
        PBTeacher teacher = exmPush.getTeacher();
        if (teacher != null) {
            String colCourse = teacher.getCourse().getName().trim();
            if (colCourse.equals("语文")) {
                image.setImageResource(R.drawable.icon_yuwen);
            } else if (colCourse.equals("数学")) {
                image.setImageResource(R.drawable.icon_shuxue);
            } else if (colCourse.equals("英语")) {
                image.setImageResource(R.drawable.icon_yingyu);
            } else if (colCourse.equals("历史")) {
                image.setImageResource(R.drawable.icon_lishi);
            } else if (colCourse.equals("地理")) {
                image.setImageResource(R.drawable.icon_dili);
            } else if (colCourse.equals("政治")) {
                image.setImageResource(R.drawable.icon_zhengzhi);
            } else if (colCourse.equals("物理")) {
                image.setImageResource(R.drawable.icon_wuli);
            } else if (colCourse.equals("化学")) {
                image.setImageResource(R.drawable.icon_huaxue);
            } else if (colCourse.equals("生物")) {
                image.setImageResource(R.drawable.icon_shengwu);
            } else {
                image.setImageResource(R.drawable.qita);
            }
        } else {
            image.setImageResource(R.drawable.qita);
        }
    }
}
