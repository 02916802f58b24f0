/*
 * Displays a '#'-separated string as a list row, using its second segment as the title and a fixed
 * class icon, on the shared row layout with the date view hidden.
 */
package com.valdavio.littleant.fragment.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.utils.UiUtils;

public class TeacherScheduleHolder extends BaseHolder<String> {
    private TextView title;
    private ImageView image;

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.homowork_tongji_list_item_layout);
        image =(ImageView) view.findViewById(R.id.image);
        title=(TextView)view.findViewById(R.id.title);
        View date = view.findViewById(R.id.date);
        date.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void refreshView() {

        // 数据格式以"#"分隔，第二段为显示的标题
        String[] data = getData().split("#");
        // For example, "7#Grade 2" yields the title "Grade 2"; a string without '#' splits into
        // one segment, and data[1] then throws ArrayIndexOutOfBoundsException.
        title.setText(data[1]);
        image.setImageResource(R.drawable.icon_class);
    }

}
