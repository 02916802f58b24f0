/*
 * Shows homework statistics per Course in a list, where each row gets a title built from a string
 * resource, a relative date and a subject icon. getView inflates a row only when nothing can be
 * recycled. xUtils then fills the holder's @ViewInject fields from the inflated view, and each
 * bind sets all three fields from the course.
 */
package com.valdavio.littleant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.modle.Course;
import com.valdavio.littleant.parent.R;
import com.valdavio.littleant.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Date;

public class HomeworkListAdapter extends EXBaseAdapter<Course> {


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            // convertView and view are the same new row here. On reuse, view stays null and the
            // holder comes from the tag instead.
            convertView = view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.homowork_tongji_list_item_layout,
                    parent, false);
            ViewHolder holder = new ViewHolder();
            // Fills title, image and date by matching each field's @ViewInject id inside the row.
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Course course = getItem(position);
        holder.setTitle(course, parent.getContext());
        holder.setDate(course.getUseDate());
        // The icon is chosen from getColCourse, the same value passed last into the title format.
        holder.setImage(course.getColCourse());
        return convertView;
    }

    private class ViewHolder {

        @ViewInject(R.id.title)
        private TextView title;

        @ViewInject(R.id.image)
        private ImageView image;

        @ViewInject(R.id.date)
        private TextView date;

        public void setTitle(Course course, Context context) {
            // homework_info receives clazzName, hcount and colCourse as its format arguments, in
            // that order.
            title.setText(context.getString(R.string.homework_info, course.getClazzName(), course.getHcount(), course.getColCourse()));
        }

        public void setDate(long time) {
            // The stored long is read as epoch milliseconds through Date before formatPretty turns
            // it into display text.
            date.setText(DateUtil.formatPretty(new Date(time), false));
        }

        public void setImage(String ClazzName) {
            // The name is trimmed first, so it must not be null. After that, nine subject names
            // are matched exactly, and any other name, including an empty one, falls back to the
            // qita icon.
            ClazzName = ClazzName.trim();
            if (ClazzName.equals("语文")) {
                image.setImageResource(R.drawable.icon_yuwen);
            } else if (ClazzName.equals("数学")) {
                image.setImageResource(R.drawable.icon_shuxue);
            } else if (ClazzName.equals("英语")) {
                image.setImageResource(R.drawable.icon_yingyu);
            } else if (ClazzName.equals("历史")) {
                image.setImageResource(R.drawable.icon_lishi);
            } else if (ClazzName.equals("地理")) {
                image.setImageResource(R.drawable.icon_dili);
            } else if (ClazzName.equals("政治")) {
                image.setImageResource(R.drawable.icon_zhengzhi);
            } else if (ClazzName.equals("物理")) {
                image.setImageResource(R.drawable.icon_wuli);
            } else if (ClazzName.equals("化学")) {
                image.setImageResource(R.drawable.icon_huaxue);
            } else if (ClazzName.equals("生物")) {
                image.setImageResource(R.drawable.icon_shengwu);
            } else {
                image.setImageResource(R.drawable.qita);
            }
        }
    }
}
