/*
 * Shows up to four avatar images as a group chat icon, taken either from URL strings or from Users
 * objects, and loads each one through ExUploadImageUtils. The isGroupSetting XML attribute picks
 * one of two layouts, and each must contain im_1 to im_4 and ll_content. Input lists are cut to
 * four entries. Three avatars fill slots two to four and hide slot one; any other count fills
 * slots from the first and hides the rest.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavio.littleant.R;
import com.valdavio.littleant.modle.Users;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to four avatars as a group chat icon.
 */

public class ChatIconView extends LinearLayout {

    /**
     * Avatar URLs from the last setAvatar call; setAvatar2 keeps its Users in icons instead.
     */
    private List<String> avatar = new ArrayList<>();

    private List<Users> icons = new ArrayList<>();

    /**
     * The four slots in order im1 to im4; notifyData uses the list index as the slot number.
     */
    private ArrayList<ImageView> images = new ArrayList<>();

    private LinearLayout ll_content;
    private ImageView im1;
    private ImageView im2;
    private ImageView im3;
    private ImageView im4;

    private boolean isGroupSetting;

    /**
     * Without attributes isGroupSetting stays false, so the default layout is used.
     */
    public ChatIconView(Context context) {
        super(context);
        init();
    }

    public ChatIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray must be recycled once the flag has been read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChatIconView);
        isGroupSetting = ta.getBoolean(R.styleable.ChatIconView_isGroupSetting, false);
        ta.recycle();
        init();
    }

    private void init() {
        if (isGroupSetting) {
            // inflate with this as parent attaches the layout's views directly under this view.
            inflate(getContext(), R.layout.chat_icon_view_layout_group, this);
        } else {
            inflate(getContext(), R.layout.chat_icon_view_layout, this);
        }
        im1 = (ImageView) findViewById(R.id.im_1);
        im2 = (ImageView) findViewById(R.id.im_2);
        im3 = (ImageView) findViewById(R.id.im_3);
        im4 = (ImageView) findViewById(R.id.im_4);
        images.add(im1);
        images.add(im2);
        images.add(im3);
        images.add(im4);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * A null or empty list is ignored, so the images shown before stay as they are.
     */
    public void setAvatar(ArrayList<String> avatar) {
        if (avatar == null || avatar.size() == 0) {
            return;
        }
        this.avatar = avatar;
        int size = avatar.size();
        if (size > 4) {
            // subList is a view backed by the caller's list and keeps its first four entries; for
            // example, six URLs show only the first four.
            this.avatar = this.avatar.subList(0, 4);
        }
        notifyData();
    }

    public void setAvatar2(ArrayList<Users> avatar) {
        if (avatar == null || avatar.size() == 0) {
            return;
        }
        icons = avatar;
        int size = avatar.size();
        if (size > 4) {
            icons = icons.subList(0, 4);
        }
        notifyData(icons);
    }

    private void notifyData(List<Users> icons) {
        int size = icons.size();
        ll_content.setVisibility(VISIBLE);
        // With three avatars slot one is hidden and the other three show them in order.
        if (size == 3) {
            im1.setVisibility(GONE);
            im2.setVisibility(VISIBLE);
            im3.setVisibility(VISIBLE);
            im4.setVisibility(VISIBLE);

            ExUploadImageUtils.getInstance(getContext()).display(icons.get(0).getAvatar(), im2);
            ExUploadImageUtils.getInstance(getContext()).display(icons.get(1).getAvatar(), im3);
            ExUploadImageUtils.getInstance(getContext()).display(icons.get(2).getAvatar(), im4);
        } else {
            ImageView imageView;
            for (int i = 0; i < size; i++) {
                imageView = images.get(i);
                // Each used slot is set visible again, because an earlier three-avatar call may
                // have hidden im1.
                imageView.setVisibility(VISIBLE);
                ExUploadImageUtils.getInstance(getContext()).display(icons.get(i).getAvatar(), imageView);
            }
            if (size <= 4) {
                // Slots past the count are hidden; for example, two avatars leave im3 and im4
                // gone.
                for (int i = size; i < images.size(); i++) {
                    imageView = images.get(i);
                    imageView.setVisibility(GONE);
                }
            }
        }
    }

    private void notifyData() {

        int size = avatar.size();
        ll_content.setVisibility(VISIBLE);

        if (size == 3) {
            im1.setVisibility(GONE);
            im2.setVisibility(VISIBLE);
            im3.setVisibility(VISIBLE);
            im4.setVisibility(VISIBLE);

            ExUploadImageUtils.getInstance(getContext()).display(avatar.get(0), im2);
            ExUploadImageUtils.getInstance(getContext()).display(avatar.get(1), im3);
            ExUploadImageUtils.getInstance(getContext()).display(avatar.get(2), im4);
        } else {
            ImageView imageView;
            for (int i = 0; i < size; i++) {
                imageView = images.get(i);
                imageView.setVisibility(VISIBLE);
                ExUploadImageUtils.getInstance(getContext()).display(avatar.get(i), imageView);
            }
            if (size <= 4) {
                for (int i = size; i < images.size(); i++) {
                    imageView = images.get(i);
                    imageView.setVisibility(GONE);
                }
            }
        }

    }

    /**
     * Gives all four slots the same width and height in pixels. It relies on the layout params
     * they already have from inflation.
     */
    public void setImageLayoutParams(int param) {

        ViewGroup.LayoutParams lp;
        lp = im1.getLayoutParams();
        lp.width = param;
        lp.height = param;
        im1.setLayoutParams(lp);

        lp = im2.getLayoutParams();
        lp.width = param;
        lp.height = param;
        im2.setLayoutParams(lp);

        lp = im3.getLayoutParams();
        lp.width = param;
        lp.height = param;
        im3.setLayoutParams(lp);

        lp = im4.getLayoutParams();
        lp.width = param;
        lp.height = param;
        im4.setLayoutParams(lp);
    }
}
