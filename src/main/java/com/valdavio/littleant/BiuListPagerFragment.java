/*
 * Hosts two BiuListFragment tabs, received first and sent second, under an action bar with an
 * indicator and a create button. The sent tab is kept in a field so it can be refreshed on its own
 * when the create screen returns a bundle with isRefresh set to true.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class BiuListPagerFragment extends PagerFragment implements View.OnClickListener{

    private BiuListFragment biuListFragment;

    @Override
    public void onPagerPrepared(Bundle savedInstanceState) {
        addFragment(new BiuListFragment(false){
            @Override
            public String getTitle(Context context) {
                return "我收到的";
            }
        });
        biuListFragment = new BiuListFragment(true){
            @Override
            public String getTitle(Context context) {
                return "我发出的";
            }
        };
        addFragment(biuListFragment);

    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // The right logo acts as the create button, and onClick recognises it by identity.
        setRightLogo(R.drawable.icon_biu_create);
        getRightLogo().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == getRightLogo()){
            // 创建Biu，返回时按需刷新“我发出的”列表
            startFragment(new CreatePromptBiuFragment(null) {
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    // A missing isRefresh key counts as false, so no refresh happens unless the
                    // create screen asks for one.
                    boolean isRefresh = bundle.getBoolean("isRefresh",false);
                    if (isRefresh&&biuListFragment!=null){
                        biuListFragment.autoRefreshData();
                    }
                }
            });
        }
    }

    @Override
    protected boolean hasIndicator() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "叮列表";
    }
}
