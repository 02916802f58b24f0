package com.valdavio.littleant.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * FragmentTabHost that exposes its tabs and finds the fragment shown for a tab.
 */
public class ExFragmentTabHost extends FragmentTabHost {
    /**
     * The tabs in the order they were added.
     */
    public final ArrayList<TabSpec> mTabs = new ArrayList<TabSpec>();
    private FragmentManager mFragmentManager;

    public ExFragmentTabHost(Context context) {
        super(context);
    }

    public ExFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager) {
        super.setup(context, manager);
        mFragmentManager = manager;
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        mFragmentManager = manager;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        super.addTab(tabSpec, clss, args);
        mTabs.add(tabSpec);
    }

    /**
     * A screen that adds its tabs when an answer comes is attached to the window with none yet, and FragmentTabHost
     * then knows no tab for the null tag: it is attached all the same, and the first tab added is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
        } catch (IllegalStateException noTabYet) {
            if (!mTabs.isEmpty()) {
                throw noTabYet;
            }
        }
    }

    /**
     * FragmentTabHost adds each tab's fragment under the tab's tag, so the tag finds it. Null until
     * the tab has been shown once.
     */
    public Fragment findTabFragment(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }
}
