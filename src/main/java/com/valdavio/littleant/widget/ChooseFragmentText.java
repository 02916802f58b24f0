/*
 * A BaseFragment that supplies no content view, does nothing once its activity is prepared, and
 * reports that it has no action bar.
 */
package com.valdavio.littleant.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.base.BaseFragment;

public class ChooseFragmentText extends BaseFragment {
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }
}
