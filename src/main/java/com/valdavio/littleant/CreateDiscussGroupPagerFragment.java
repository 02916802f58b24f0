/*
 * A pager screen for creating a discussion group that hides the action bar, requests an indicator,
 * and makes mIndicator visible once the pager is prepared.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.View;

import com.valdavio.littleant.modle.Talk;

import java.util.List;

/**
 * 创建讨论组
 **/
public class CreateDiscussGroupPagerFragment extends PagerFragment {


    private List<Talk> talks;

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        mIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean hasIndicator() {
        return true;
    }
}
