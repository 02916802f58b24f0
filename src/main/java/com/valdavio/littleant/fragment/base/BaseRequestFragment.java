/*
 * Base for request-backed fragments. It keeps the attached Activity and routes content-view
 * creation to a one-argument hook. Once the activity is prepared, it sets up the action bar, sets
 * the list adapter and requests the first data, in that order.
 */
package com.valdavio.littleant.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.RequestFragment;

public abstract class BaseRequestFragment<T> extends RequestFragment<T> {
    protected Activity mactivity;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // Kept in a field so subclasses can use the Activity directly.
        mactivity = act;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup contentContainer) {
        return onCreateContentView(inflater);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        initActionBar();
        setListViewAdapter();
        requestFirstData();
    }

    protected abstract View onCreateContentView(LayoutInflater inflater);


    @Override
    protected boolean hasActionBar() {
        return true;
    }

    protected void initActionBar() {

    }

    protected abstract void setListViewAdapter();

}
