/*
 * Shows HandOut items in a grid through MBaseAdapter, which asks getHolder for a NoteDetailHolder
 * per row, and handles taps on those items itself. A tap collects every item's path and opens
 * NotesPhotoFragment on the tapped one. Where the view opens depends on the App's class state.
 */
package com.valdavio.littleant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.NotesPhotoFragment;
import com.valdavio.littleant.R;
import com.valdavio.littleant.RequestFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.base.BaseHolder;
import com.valdavio.littleant.fragment.base.MBaseAdapter;
import com.valdavio.littleant.fragment.holder.NoteDetailHolder;
import com.valdavio.littleant.modle.HandOut;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.RefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class NoteDetailAdapter extends MBaseAdapter<HandOut> implements AdapterView.OnItemClickListener {
    private RequestFragment fragment;
    private boolean isHandout;
    private boolean isShowDelete;

    public NoteDetailAdapter(RequestFragment fragment, RefreshGridView mGridView, boolean isShowDelete,
                             boolean isHandout) {
        this.fragment = fragment;
        this.isShowDelete = isShowDelete;
        this.isHandout = isHandout;
        // Only a grid passed in here gets this adapter as its item click listener.
        if (mGridView != null) {
            mGridView.setOnItemClickListener(this);
        }
    }

    @Override
    public BaseHolder getHolder() {
        // Each call makes a new holder, and every holder carries the delete and handout flags set
        // at construction.
        return new NoteDetailHolder(fragment, isShowDelete, isHandout);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        List<HandOut> datas = getDatas();
        List<String> lists = new ArrayList<String>();
        // Paths keep the adapter's order. The photo view receives the whole list plus the tapped
        // item's path.
        for (int i = 0; i < datas.size(); i++) {
            lists.add(datas.get(i).getPath());
        }
        // Outside class, the photo view opens as a full fragment with its own action bar and
        // title. The later branches run only while in class, and video class is checked first.
        if (!App.getInstance(App.getContext()).isInclass()) {
            fragment.startFragment(new NotesPhotoFragment(lists,
                    getDatas().get(position).getPath()) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.picture_view);
                }
            });
        } else if (App.getInstance(App.getContext()).isInVideoClass()) {
            fragment.addContentFragment(new NotesPhotoFragment(lists, getDatas().get(position)
                    .getPath()));
        } else if (App.getInstance(App.getContext()).isInclass()) {
            // In a class that is not a video class, the view goes into the parent fragment's
            // content when there is a parent, and otherwise into this fragment's.
            BaseFragment parentFragment = (BaseFragment) fragment.getParentFragment();
            if (parentFragment != null) {
                parentFragment.addContentFragment(new NotesPhotoFragment(lists, getDatas().get(
                        position).getPath()));
            } else {
                fragment.addContentFragment(new NotesPhotoFragment(lists, getDatas().get(position)
                        .getPath()));
            }
        }
    }
}
