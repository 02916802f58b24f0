/*
 * Shows one inflated header item made of a label and an arrow image, and can carry a CloudFile for
 * the caller. Every constructor calls init, which inflates the item and caches its two views for
 * the display methods. The arrow has three states: hidden with a gray label background, a right
 * arrow, or a middle arrow, both with a white background. Storing a CloudFile does not change what
 * is shown.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.CloudFile;

public class CloudFileLinearLayout extends LinearLayout {

    private CloudFile cloudFile;
    private TextView tv_cloud;
    private ImageView im_arrow;

    public CloudFileLinearLayout(Context context) {
        super(context);
        init();
    }

    public CloudFileLinearLayout(Context context, CloudFile cloudFile) {
        super(context);
        this.cloudFile = cloudFile;
        init();
    }

    public CloudFileLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns whatever the two-argument constructor or setCloudFile stored, or null if neither
     * did.
     */
    public CloudFile getClloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
    }

    /**
     * Inflates without attaching, keeping the layout's own root params, then adds the item as this
     * layout's only child.
     */
    public void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_cloud_item, this, false);
        tv_cloud = (TextView) view.findViewById(R.id.knowledge_tv);
        im_arrow = (ImageView) view.findViewById(R.id.im_arrow);
        addView(view);
    }

    public void setCloudFileText(String text) {
        // Keeps at most the first 8 characters, so "abcdefghij" shows "abcdefgh". A null text
        // throws here.
        String s=text.length()>8?text.substring(0,8):text;
        tv_cloud.setText(s);
    }

    /**
     * Removes the arrow from layout entirely with GONE, so the label can take its space.
     */
    public void hideArrow() {
        im_arrow.setVisibility(GONE);
        tv_cloud.setBackgroundResource(R.drawable.bg_cloud_gray);
    }

    public void showArrowRight(){
            im_arrow.setVisibility(VISIBLE);
        im_arrow.setImageResource(R.drawable.icon_arrow_right);
        tv_cloud.setBackgroundResource(R.drawable.bg_cloud_actionbar_white);

    }

    public void showArrowMiddle(){
        im_arrow.setVisibility(VISIBLE);
        im_arrow.setImageResource(R.drawable.icon_arrow_middle);
        tv_cloud.setBackgroundResource(R.drawable.bg_cloud_actionbar_white);

    }

}
