/*
 * Shows two rows that each open a TaskListFragment with null as its first argument: the download
 * row passes false as the second argument, and the upload row passes true.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;

public class TaskUploadAndDownloadFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout downloadLayout;
    private LinearLayout uploadLayout;
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.task_upload_download_layout, container,false);
        downloadLayout=(LinearLayout)rootView.findViewById(R.id.downloadLayout);
        uploadLayout=(LinearLayout)rootView.findViewById(R.id.uploadLayout);
        downloadLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Each tap creates a new TaskListFragment, so a fresh list opens every time.
        if(v==downloadLayout){
            startFragment(new TaskListFragment(null,false));
        }else if(v==uploadLayout){
            startFragment(new TaskListFragment(null,true));
        }
    }

    @Override
    public String getTitle(Context context) {
        return  "传输列表";
    }
}
