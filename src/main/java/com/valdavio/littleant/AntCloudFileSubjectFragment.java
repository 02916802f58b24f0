/*
 * Hosts the personal cloud as a pager with two pages: a resource browser and a web page for the
 * shared library. Once the pager is prepared, initFragment builds both pages. It wires the
 * browser's back callback to close this screen and its open callback to retitle the screen after
 * the opened folder.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.utils.ActivityUtils;

public class AntCloudFileSubjectFragment extends PagerFragment implements View.OnClickListener {

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return getResources().getString(R.string.my_ant_cloud);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && ActivityUtils.getInstance().isDead(getActivity())) {
        }
    }

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        initFragment();
    }

    @Override
    public void onClick(View v) {

    }

    private void initFragment() {
        AntCloudResouceFragment antCloudResouceFragment = new AntCloudResouceFragment();
        antCloudResouceFragment.setOnBackClickListener(new AntCloudResouceFragment.OnBackClickListener() {
            @Override
            public void onBack() {
                finish();
            }
        });
        antCloudResouceFragment.setOnOpenCloudListener(new AntCloudFileFragment.OnOpenCloudListener() {
            @Override
            public void onOpen(CloudFile cloudFile) {
                // A null file means the browser is back at its root, so the default cloud title is
                // restored; otherwise the title becomes the opened file's name.
                String name = cloudFile == null ?
                        getResources().getString(R.string.my_ant_cloud) : cloudFile.getName();
                setTitle(name);
            }
        });
        // Both listeners are set before the fragment is added because AntCloudResouceFragment
        // passes the open listener to its inner browser only when its activity is prepared.
        addFragment(antCloudResouceFragment);

        String ident = App.getInstance(getActivity()).getLoginUsers().getColUid() + "";
        String classCodeParamVal = "-1";
        String url = "http://" + App.MOBILE_DOMAIN + ":8091/#/" + "termitePlateLibrary" + "?ident=" + ident + "&fileId=" + classCodeParamVal + "&phoneType=1";
        SubjectCloudWebFragment subjectCloudWebFragment = new SubjectCloudWebFragment(url);
        addFragment(subjectCloudWebFragment);

    }
}
