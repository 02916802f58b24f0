/*
 * A row for one node of a department tree, with a check box, a name, connector lines and an image.
 * The constructor keeps the node and the full list, tags this view with the node so callers can
 * find it by tag, and builds the row. initView indents the row by level through the spacer's right
 * margin. It also gives level-0 rows a small round image and visible connector lines, and hides
 * the lines on every other level. hasSameParent scans the full list for siblings, and its result
 * is only logged.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.Structure;

import java.util.ArrayList;

public class DepartmentView extends LinearLayout {

    private CheckBox ck;
    private TextView tv_name;
    private ImageView image;
    private View v_margin;
    private View line;
    private View line2;
    /**
     * Copied from the node in the constructor, and used for both the indent and the level-0
     * styling.
     */
    private int lever = 0;
    private ArrayList<Structure> allStructure;
    private Structure structure;

    /**
     * The spacer view's params, cached in initView and written by setMargin.
     */
    private RelativeLayout.LayoutParams lp;

    public DepartmentView(Context context, Structure structure, ArrayList<Structure> allStructure) {
        super(context);
        this.structure = structure;
        this.allStructure = allStructure;
        this.lever = structure.getLever();
        setTag(structure);
        initView();
    }


    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.department_lever_layout, null);
        line = view.findViewById(R.id.line);
        line2 = view.findViewById(R.id.line2);
        v_margin = view.findViewById(R.id.view);
        ck = (CheckBox) view.findViewById(R.id.ck);
        image = (ImageView) view.findViewById(R.id.image);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        addView(view);
        // The cast expects the spacer's parent in the inflated layout to be a RelativeLayout.
        lp = (RelativeLayout.LayoutParams) v_margin.getLayoutParams();

        setMargin();






        if (structure != null) {
            tv_name.setText(structure.getName());
            structure.getChildren();
            boolean hasSameParent = hasSameParent();
            Log.d("kk", structure.getName() + "...." + hasSameParent);
            if (lever == 0) {
                image.setImageResource(R.drawable.depart_link_yuan);
                // This local params object belongs to the image and shadows the spacer's cached
                // params field.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
                lp.width = getResources().getDimensionPixelSize(R.dimen.dp_5);
                lp.height = getResources().getDimensionPixelSize(R.dimen.dp_5);
                image.setLayoutParams(lp);
                line.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Returns true if any other node in the list has the same parentId. Identity is by id, so a
     * node listed twice under its own id is not counted.
     */
    private boolean hasSameParent() {
        boolean result = false;
        ArrayList<Structure> sameParent = new ArrayList<>();
        if (allStructure != null) {
            int size = allStructure.size();
            for (int i = 0; i < size; i++) {
                Structure structure = allStructure.get(i);
                long parentId = structure.getParentId();
                long parentId1 = this.structure.getParentId();
                if (parentId == parentId1 && this.structure.getId()!=structure.getId()) {
                    sameParent.add(structure);
                }

            }
            if (sameParent.size() != 0) {
                result = true;
            }

        }

        return result;
    }


    private void setMargin() {
        // With lever 2, the margin is 3 times dp_22. Root rows still get one dp_22 step.
        int i = (lever + 1) * getResources().getDimensionPixelSize(R.dimen.dp_22);
        lp.rightMargin = i;
        v_margin.setLayoutParams(lp);
    }


    /**
     * Sets the check box directly; the row keeps no separate selection state.
     */
    public void setCheck(boolean isCheck) {
        ck.setChecked(isCheck);
    }

    public Structure getStructure() {
        return structure;
    }

}
