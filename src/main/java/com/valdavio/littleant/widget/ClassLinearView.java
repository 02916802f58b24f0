/*
 * Shows a clickable list of class rows, one inflated row per string, and tracks which rows are
 * selected. Each string is split on "#": field 1 is the row label, and field 2 is parsed as the
 * integer that getSelectedClass returns. datas and the child views grow together in addClass, so
 * index i of one matches index i of the other. notifyDataSetChanged relies on that match to
 * restore check marks from mSelectedClazzes.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;

import java.util.ArrayList;
import java.util.List;

public class ClassLinearView extends LinearLayout {
    private List<String> datas = new ArrayList<>();
    /**
     * Holds the raw strings of the selected rows. A string is added or removed on each row click,
     * so the list mirrors the check boxes.
     */
    private List<String> mSelectedClazzes = new ArrayList<>();

    public ClassLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void addClass(List<String> clazzes) {
        for (String date : clazzes) {
            addClass(date);
        }
    }

    public void notifyDataSetChanged() {
        // Assumes children were added only through addClass, so that child i belongs to datas
        // entry i.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            String clazz = datas.get(i);
            CheckBox check = (CheckBox) child.findViewById(R.id.check);
            check.setChecked(mSelectedClazzes.contains(clazz));
        }
    }

    public void addClass(final String clazz) {
        datas.add(clazz);
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ex_item_date, this, false);
        final CheckBox check = (CheckBox) view.findViewById(R.id.check);
        // The check box does not take touches itself. Clicks on the whole row drive it through the
        // listener below.
        check.setFocusable(false);
        check.setClickable(false);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (check.isChecked()) {
                    mSelectedClazzes.remove(clazz);
                    check.setChecked(false);
                } else {
                    mSelectedClazzes.add(clazz);
                    check.setChecked(true);
                }

            }
        });

        TextView textView = (TextView) view.findViewById(R.id.text);
        // Each string needs at least two "#" separators; for example, "x#Class A#7" shows "Class
        // A".
        textView.setText(clazz.split("#")[1]);

        addView(view);

    }


    /**
     * Parses field 2 of each selected string, in selection order. "x#Class A#7" yields 7, and a
     * field that is not an integer makes Integer.valueOf throw.
     */
    public List<Integer> getSelectedClass() {
        List<Integer> clz = new ArrayList<>();
        for (String s : mSelectedClazzes) {
            clz.add(Integer.valueOf(s.split("#")[2]));
        }

        return clz;
    }
}
