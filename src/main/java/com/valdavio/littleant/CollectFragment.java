/*
 * Shows a user's favorite counts in five categories and opens the matching list screen when a
 * category row is tapped. onCreateContentView binds the counters and rows and registers this
 * fragment as their click listener; onActivityPrepared zeroes the counters and calls
 * getFavoriteCount, which asks WebService for a map of counts keyed jiangyi, timu, weike, qita and
 * shipin and writes them into the counters. Each list fragment started from onClick is an
 * anonymous subclass whose onDestroy calls getFavoriteCount again, so the counts are re-read
 * whenever the user leaves a list.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;

import java.util.Map;

public class CollectFragment extends BaseFragment implements View.OnClickListener{

    private TextView pptCount;
    private TextView qitaCount;
    private TextView subjectCount;
    private TextView weikeCount;
    private TextView collect_shipin_count;
    private LinearLayout subjectCollectLayout;
    private LinearLayout weikeCollectLayout;
    private LinearLayout pptCollectLayout;
    private LinearLayout qitaCollectLayout;
    private LinearLayout shipinCollectLayout;
    private LinearLayout layoutAll;

    /**
     * Supplied by the constructor. Its getColUid is used for the count request, and the object
     * itself is handed to every list fragment opened from onClick.
     */
    private Users users;

    public CollectFragment(Users users) {
        this.users=users;
    }

    /**
     * Views must be bound here before onActivityPrepared, which writes into the count fields
     * straight away. Only the five category rows get this fragment as click listener; layoutAll
     * does not.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.collect_layout, parent, false);

        pptCount = (TextView) rootView.findViewById(R.id.collect_jiangyi_count);
        qitaCount = (TextView) rootView.findViewById(R.id.collect_qita_count);
        subjectCount = (TextView) rootView.findViewById(R.id.collect_subject_count);
        weikeCount = (TextView) rootView.findViewById(R.id.collect_weike_count);
        collect_shipin_count = (TextView) rootView.findViewById(R.id.collect_shipin_count);

        subjectCollectLayout = (LinearLayout) rootView.findViewById(R.id.subjectCollectLayout);
        weikeCollectLayout = (LinearLayout) rootView.findViewById(R.id.weikeCollectLayout);
        pptCollectLayout = (LinearLayout) rootView.findViewById(R.id.pptCollectLayout);
        qitaCollectLayout = (LinearLayout) rootView.findViewById(R.id.qitaCollectLayout);
        shipinCollectLayout = (LinearLayout) rootView.findViewById(R.id.shipinCollectLayout);
        layoutAll = (LinearLayout) rootView.findViewById(R.id.layoutAll);

        pptCollectLayout.setOnClickListener(this);
        qitaCollectLayout.setOnClickListener(this);
        weikeCollectLayout.setOnClickListener(this);
        shipinCollectLayout.setOnClickListener(this);
        subjectCollectLayout.setOnClickListener(this);

        return rootView;
    }


    /**
     * Counters are set to "0" before the request so they read zero if it fails or returns an
     * incomplete map. Later calls of getFavoriteCount from a closed list do not reset them, so the
     * old values stay until a new response arrives.
     */
    @Override
    protected void onActivityPrepared(Bundle saveInstanceState) {
        qitaCount.setText("0");
        weikeCount.setText("0");
        pptCount.setText("0");
        subjectCount.setText("0");
        collect_shipin_count.setText("0");
        getFavoriteCount();
    }

    /**
     * Every call issues a fresh request. onRequestStart shows the loading dialog, and both
     * onResponse and onErrorResponse dismiss it, so the dialog closes on either outcome. The uid
     * is sent as a string built by concatenation.
     */
    private void getFavoriteCount(){
        WebService.getInsance(getActivity()).getUserFavoriteCount(new ObjectRequest<Map<String, Integer>, QXResponse<Map<String, Integer>>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
                dismissLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Map<String, Integer>> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // A null result and a map missing any of jiangyi, timu, weike or qita both end in
                // the same error toast, and the counters keep their previous text. shipin is
                // optional: if it is absent, the other four are still shown and the shipin counter
                // is left unchanged.
                if(response.getResult() != null){
                  Integer jiangyi =  response.getResult().get("jiangyi");
                    Integer timu =  response.getResult().get("timu");
                    Integer weike =  response.getResult().get("weike");
                    Integer qita =  response.getResult().get("qita");
                    Integer shipin = response.getResult().get("shipin");
                    if(null == jiangyi || null == timu || null == weike || null == qita){
                        ToastUtils.getInstance(getActivity()).show("获取收藏列表出错");
                    }else{
                        // layoutAll is made visible only here, after a complete response. For
                        // example, a result {jiangyi=3, timu=0, weike=5, qita=1} puts 1, 5, 3 and
                        // 0 into the qita, weike, ppt and subject counters and leaves the shipin
                        // counter as it was.
                        layoutAll.setVisibility(View.VISIBLE);
                        qitaCount.setText(""+qita);
                        weikeCount.setText(""+weike);
                        pptCount.setText(""+jiangyi);
                        subjectCount.setText(""+timu);
                        if(null != shipin) collect_shipin_count.setText(""+shipin);
                    }
                }else{
                    ToastUtils.getInstance(getActivity()).show("获取收藏列表出错");
                }
            }

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }
        },""+users.getColUid());
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    /**
     * Dispatches on the identity of the clicked row. Each branch starts a list fragment with the
     * same Users object, forces an action bar and sets a title from string resources. Each also
     * overrides onDestroy so that closing the list calls getFavoriteCount here. The ppt and weike
     * rows open CollectMaterialFragment with type codes 3 and 2, and the qita row opens
     * CollectOtherFragment with 0. The subject and shipin rows open CollectSubjectFragment and
     * StudentCollectVideoFragment.
     */
    @Override
    public void onClick(View view) {
        if(view == pptCollectLayout ){
            startFragment(new CollectMaterialFragment(users,3){
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.lecture_collection_list);
                }

                // super.onDestroy runs first, then this parent's counts are fetched again; every
                // branch below repeats the same pattern.
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    getFavoriteCount();
                }
            });
        }else if(view == weikeCollectLayout){
            startFragment(new CollectMaterialFragment(users,2){
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.mini_course_collection_list);
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    getFavoriteCount();
                }
            });
        }else if(view == subjectCollectLayout){
            startFragment(new CollectSubjectFragment(users){
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.list_of_topics);
                }
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    getFavoriteCount();
                }
            });
        }else if(view == qitaCollectLayout){
            startFragment(new CollectOtherFragment(users,0){
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.other_favorites_list);
                }
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    getFavoriteCount();
                }
            });
        }else if(view == shipinCollectLayout){
            startFragment(new StudentCollectVideoFragment(users){
                @Override
                protected boolean hasActionBar() {
                    return true;
                }
                @Override
                public String getTitle(Context context) {
                    return ResUtils.getString(R.string.live_class_collection_list);
                }
                @Override
                public void onDestroy() {
                    super.onDestroy();
                    getFavoriteCount();
                }
            });
        }
    }
}
