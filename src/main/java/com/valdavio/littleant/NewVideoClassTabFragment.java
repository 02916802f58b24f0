/*
 * Builds a row of tabs, each owning a child fragment that lives in its own FrameLayout inside a
 * shared container. Switching tabs only toggles the visibility of those containers, so every added
 * fragment stays attached. addTab needs tabLayout and tabFragmentLayout, which onCreateContentView
 * sets, so it must be called after that. Both maps are keyed by tabId, and getCurrentTabFragment
 * finds the active fragment through whichever container is visible.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.TabView;

import java.util.HashMap;
import java.util.Map;

public class NewVideoClassTabFragment extends BaseFragment {

    private LinearLayout tabLayout;
    private FrameLayout tabFragmentLayout;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.new_video_class_tab_layout, container, false);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabLayout);
        tabFragmentLayout = (FrameLayout) rootView.findViewById(R.id.tabFragmentLayout);

        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    /**
     * mTabViews holds each tab's content container, not its indicator, under the same tabId key
     * that mTabFragments uses.
     */
    private Map<Integer, View> mTabViews = new HashMap<>();
    private Map<Integer, BaseFragment> mTabFragments = new HashMap<>();

    /**
     * tabId becomes the new container's view id, and the child transaction adds the fragment into
     * that id. Reusing a tabId replaces both map entries.
     */
    public void addTab(final int tabId, String title, int icon, BaseFragment baseFragment) {
        TabView tabView = (TabView) getIndicatorView(title, icon, R.layout.tab_view_image);
        mTabFragments.put(tabId, baseFragment);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Giving every indicator a weight of 1 splits the row evenly.
        layoutParams.weight = 1;
        tabView.setLayoutParams(layoutParams);
        tabLayout.addView(tabView);


        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setId(tabId);

        LinearLayout.LayoutParams pors = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        frameLayout.setLayoutParams(pors);
        tabFragmentLayout.addView(frameLayout);
        mTabViews.put(tabId, frameLayout);
        // commitAllowingStateLoss lets a tab be added even after state has been saved, at the cost
        // of that transaction not being kept in saved state.
        getChildFragmentManager().beginTransaction().add(tabId, baseFragment).commitAllowingStateLoss();
        // only the first tab's content starts visible
        if (mTabViews.size() == 1) {
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
        }
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the clicked tab's container and hides every other one. No fragment is
                // replaced.
                mTabViews.get(tabId).setVisibility(View.VISIBLE);
                for (Map.Entry<Integer, View> mEntries : mTabViews.entrySet()) {
                    if (mEntries.getKey() != tabId) {
                        mEntries.getValue().setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    private View getIndicatorView(String title, int icon, int layoutId) {
        TabView tab = (TabView) LayoutInflater.from(getActivity()).inflate(layoutId, null);
        tab.setTitle(title);
        // An icon of 0 or less leaves the indicator without an icon.
        if (icon > 0) {
            tab.setIcon(icon);
        }
        return tab;
    }

    /**
     * Returns the fragment whose container is VISIBLE, or null when none is. addTab and the click
     * handler keep at most one container visible, so HashMap iteration order does not matter.
     */
    protected BaseFragment getCurrentTabFragment() {
        for (Map.Entry<Integer, View> mEntries : mTabViews.entrySet()) {
            if (mEntries.getValue().getVisibility() == View.VISIBLE) {
                return mTabFragments.get(mEntries.getKey());
            }
        }
        return null;
    }
}
