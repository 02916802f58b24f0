/*
 * Entry screen for cloud files. Three tiles open the user's cloud files, the group files and a web
 * page of cloud subjects, and the action-bar icons open a search or a popup of six file-type
 * filters. Each filter entry closes the popup and opens the search screen with a JSON query that
 * differs only in filterType. The fragment also keeps a CloudFile passed to setCurrentGroupFlie
 * and hands itself to the group file screen it opens.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.utils.ResUtils;

public class   AntCloudAndGroupFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout groupFileLayout;
    private LinearLayout antSubjectLayout;
    private LinearLayout AntCloudFileLayout;
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.ant_cloud_fragment_layout, container, false);
        AntCloudFileLayout = (LinearLayout)rootView.findViewById(R.id.AntCloudFileLayout);
        groupFileLayout = (LinearLayout)rootView.findViewById(R.id.groupFileLayout);
        // Overlay made visible while the filter popup is open and hidden again by the popup's
        // dismiss listener.
        alphaLayout = (FrameLayout) rootView.findViewById(R.id.alphaLayout);
        antSubjectLayout = (LinearLayout) rootView.findViewById(R.id.antSubjectLayout);
        groupFileLayout.setOnClickListener(this);
        antSubjectLayout.setOnClickListener(this);
        AntCloudFileLayout.setOnClickListener(this);
        return rootView;
    }

    /**
     * Created on the first showPopupWindow call and reused after that; dismissWindow does nothing
     * while it is still null.
     */
    private PopupWindow window;
    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // Tiles and action-bar icons are matched by reference, while popup entries are matched by
        // id because their views are inflated inside showPopupWindow.
        if (v ==AntCloudFileLayout){
            AntCloudFileFragment antCloudFileFragment = new AntCloudFileFragment("-1", null,"蚁盘资源") {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            };
            startFragment(antCloudFileFragment);
        }else if (v == groupFileLayout) {

            // Passes this fragment to the group file screen and overrides its title with the
            // group-files string.
            startFragment(new GroupCloudFileFragment("-1",null,null,AntCloudAndGroupFragment.this){
                @Override
                public String getTitle(Context context) {
                    return context.getString(R.string.group_files);
                }
            });
        }else if (v == getRightLogo()){

            // Search from the action bar starts from a CloudFile with id 0 and fromType -1 and
            // passes false, whereas the popup entries pass a JSON query and true.
            CloudFile cloudFile = new CloudFile();
            cloudFile.setId(0L);
            cloudFile.setFromType(-1);

            startFragment(new SearchCloudFileFragment(cloudFile,false));
        }else if (v == getRightLeftLogo()){
            showPopupWindow();
        }else if (v.getId()==R.id.wendangLayout){
            // Each popup entry closes the popup first, then builds the same query with empty
            // keywords, fromType -1, searchId 0 and sortBy timeDesc. Only filterType changes, from
            // 1 here up to 6 for appLayout.
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", -1);
            jsonObject.put("filterType",1);
            jsonObject.put("searchId",0);
            jsonObject.put("sortBy","timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        }else if (v.getId()==R.id.zipLayout){
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", -1);
            jsonObject.put("filterType",2);
            jsonObject.put("searchId",0);
            jsonObject.put("sortBy","timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        }else if (v.getId()==R.id.photoLayout){
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", -1);
            jsonObject.put("filterType",3);
            jsonObject.put("searchId",0);
            jsonObject.put("sortBy","timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        }else if (v.getId()==R.id.videoLayout){
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", -1);
            jsonObject.put("filterType",4);
            jsonObject.put("searchId",0);
            jsonObject.put("sortBy","timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        }else if (v.getId()==R.id.audioLayout){
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", -1);
            jsonObject.put("filterType",5);
            jsonObject.put("searchId",0);
            jsonObject.put("sortBy","timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        }else if (v.getId()== R.id.appLayout){
            dismissWindow();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("keywords", "");
            jsonObject.put("fromType", -1);
            jsonObject.put("filterType",6);
            jsonObject.put("searchId",0);
            jsonObject.put("sortBy","timeDesc");

            startFragment(new SearchCloudFileFragment(jsonObject,true));
        }else if (v.getId()==R.id.antSubjectLayout){
            String uid = "" + App.getInstance(getActivity()).getLoginUsers().getColUid();
            String url = App.CLOUD_SUBJECT + "?ident=" + uid + "&fileId=-1&title="+"蚁盘题目"+"&phoneType=" + 0;
            SubjectCloudWebFragment subjectCloudWebFragment = new SubjectCloudWebFragment(url){
                @Override
                protected void onActivityPrepared(Bundle data) {
                    super.onActivityPrepared(data);
                    setTitle("蚁盘题目");
                }
            };
            startFragment(subjectCloudWebFragment);
        }
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.ant_cloud);
    }
    //记录进入的是那个群组的群云盘
    private CloudFile cureentGroupFlie;


    /**
     * Logs the id before storing it, so a null argument throws at the log call.
     */
    public void setCurrentGroupFlie(CloudFile cureentGroupFlie) {
        Log.d("kk","id:"+cureentGroupFlie.getId());
        this.cureentGroupFlie = cureentGroupFlie;
    }

    public CloudFile getCureentGroupFile(){
        return cureentGroupFlie;
    }

    public void dismissWindow(){
        if (window!=null){
            window.dismiss();
        }
    }

    private FrameLayout alphaLayout;
    /**
     * Each call inflates the popup layout and binds its six entries to this fragment, but the
     * window itself is built only once, at full width and content height, and focusable. The
     * overlay is shown before the popup drops below the action bar, and the dismiss listener, set
     * again on every call, hides it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private  void showPopupWindow(){

        View viewPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_shaixuan_cloud_file, null);
        viewPopupView.findViewById(R.id.wendangLayout).setOnClickListener(this);
        viewPopupView.findViewById(R.id.zipLayout).setOnClickListener(this);
        viewPopupView.findViewById(R.id.photoLayout).setOnClickListener(this);
        viewPopupView.findViewById(R.id.videoLayout).setOnClickListener(this);
        viewPopupView.findViewById(R.id.audioLayout).setOnClickListener(this);
        viewPopupView.findViewById(R.id.appLayout).setOnClickListener(this);

        if (window==null) {
            window = new PopupWindow(viewPopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0);
            window.setBackgroundDrawable(dw);
        }
        alphaLayout.setVisibility(View.VISIBLE);
        window.showAsDropDown(getActionBar());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                alphaLayout.setVisibility(View.GONE);
            }
        });

    }
}
