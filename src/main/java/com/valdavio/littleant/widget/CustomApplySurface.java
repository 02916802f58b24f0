/*
 * Hosts SurfaceViews in the FrameLayout of an inflated layout, starting with the one passed to the
 * constructor. The first child of that frame is the one getSurfaceView returns and removeSurface
 * takes away.
 */
package com.valdavio.littleant.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valdavio.littleant.R;

/**
 * 管理 SurfaceView 的动态改变
 */
public class CustomApplySurface extends LinearLayout{

    private  FrameLayout fl_content;

    public CustomApplySurface(Context context, SurfaceView surfaceView) {
        super(context);
        init(surfaceView);
    }


    public void init(SurfaceView surfaceView) {
        inflate(getContext(), R.layout.student_lvie_reciver_item, this);
        fl_content=(FrameLayout)findViewById(R.id.rl_content);
        fl_content.addView(surfaceView);
    }


    /**
     * Appends after any existing child, so if one is already present, getSurfaceView keeps
     * returning the older view at index 0.
     */
    public void addSuface(SurfaceView surfaceView){
        fl_content.addView(surfaceView);
    }

    /**
     * Removes only the first child, and does nothing when the frame is empty.
     */
    public void removeSurface(){
        int childCount=fl_content.getChildCount();
        if(childCount!=0){
            fl_content.removeViewAt(0);
        }
    }
    /**
     * Returns null when the frame is empty or its first child is not a SurfaceView.
     */
    public SurfaceView getSurfaceView(){
        View childAt = fl_content.getChildAt(0);
        SurfaceView surfaceView=null;
        if(childAt instanceof SurfaceView){
            surfaceView=(SurfaceView)childAt;
        }
        return surfaceView;
    }


}
