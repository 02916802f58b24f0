/*
 * Shows one picture, named by a path given at creation, on a page with no action bar. newInstance
 * puts the path in the arguments, and onAttach reads it back into a field. onCreateContentView
 * inflates the layout and finds the image view. initData then hands the path and that view to the
 * image loader.
 */
package com.valdavio.littleant.fragment.myspase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valdavio.littleant.R;
import com.valdavio.littleant.fragment.base.MBaseFragment;
import com.utils.ExUploadImageUtils;

public class RecordSelectPicFragment extends MBaseFragment {
    private ImageView img_select_pic;
    private String path;
    private static final String PATH="path";
    public static RecordSelectPicFragment newInstance(String path){
        RecordSelectPicFragment fragment=new RecordSelectPicFragment();
        Bundle bundle=new Bundle();
        bundle.putString(PATH,path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        path=getArguments().getString(PATH);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View view=inflater.inflate(R.layout.fragment_record_viewpager,null);
        img_select_pic=(ImageView)view.findViewById(R.id.img_select_pic);
        return view;
    }

    /**
     * Returns the path read in onAttach, so it is null until the fragment has been attached.
     */
    public String getItemPath(){
        return this.path;
    }

    @Override
    protected void initData() {
       // Needs both onAttach and onCreateContentView to have run first, because the path and the
       // image view are set there.
       ExUploadImageUtils.getInstance(getActivity()).display(path,img_select_pic);
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }


}
