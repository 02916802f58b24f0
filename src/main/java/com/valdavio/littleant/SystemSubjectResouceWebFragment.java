/*
 * Web page fragment without an action bar, whose page can push a set of subject ids or open a
 * nested page. Both requests arrive through the JSInterface built in onCreateJsInterface. Pushes
 * go to the OnSubjectListener. Each nested page is a new instance of this class that is added with
 * addContentFragment, given the same listener and announced through onEnter. When finished for
 * refresh or for a command, a nested page calls back into the page that opened it.
 */
package com.valdavio.littleant;

import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.activity.SystemSubjectResouceActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;

public class SystemSubjectResouceWebFragment extends WebViewFragment {
    public SystemSubjectResouceWebFragment(String url) {
        super(url);
    }
    @Override
    protected boolean hasActionBar() {
        return false;
    }
    /**
     * Passed down the chain of nested pages. Each child copies the value present when it opens, so
     * a listener set later does not reach children already open.
     */
    private OnSubjectListener listener;
    @Override
    protected JSInterface onCreateJsInterface() {
        return new SystemSubjectResouce_JS(this);
    }
    private class SystemSubjectResouce_JS extends JSInterface{
        public SystemSubjectResouce_JS(BaseFragment fragment) {
            super(fragment);
        }
        @Override
        protected void pushSubject(JSONObject data) {
            // The "ids" value is passed on as one string, and it is dropped when no listener is
            // set.
            String sids=data.getString("ids");
            if(SystemSubjectResouceWebFragment.this.listener!=null)
                SystemSubjectResouceWebFragment.this.listener.onPush(sids);
        }

        @Override
        protected void openNewPager(JSONObject data) {
            String url=data.getString("url");
            SystemSubjectResouceWebFragment fragment=new SystemSubjectResouceWebFragment(url){
                @Override
                public void onDestroy() {
                    super.onDestroy();
                }

                @Override
                public void finishForRefresh() {
                    // finish closes the nested page; autoRefresh runs on the page beneath it.
                    finish();
                    SystemSubjectResouceWebFragment.this.autoRefresh();
                }

                @Override
                public boolean refreshable() {
                    // The base result is ignored, so nested pages are always refreshable.
                    super.refreshable();
                    return true;
                }

                @Override
                public void finishForExecute(String cmd) {
                    finish();
                    // cmd is run as script in the web view of the page beneath the nested one.
                    SystemSubjectResouceWebFragment.this.loadUrl("javascript:"+cmd);
                }
            };
            SystemSubjectResouceWebFragment.this.addContentFragment(fragment);
            // The listener is set after the child is added, and onEnter runs last, with the child
            // already in place.
            fragment.setOnSubjectListener(SystemSubjectResouceWebFragment.this.listener);
            if(SystemSubjectResouceWebFragment.this.listener!=null)
                SystemSubjectResouceWebFragment.this.listener.onEnter(fragment);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        // Lets the hosting activity drop its reference to this page; under any other host nothing
        // more happens.
        if(activity instanceof SystemSubjectResouceActivity){
            ((SystemSubjectResouceActivity)activity).removeFragment(this);
        }
    }
    public void setOnSubjectListener(OnSubjectListener listener){
        this.listener=listener;
    }
    /**
     * Callbacks for the host: onEnter for each nested page as it opens, and onPush with the ids
     * string from a page push.
     */
    public interface OnSubjectListener{
        public void onEnter(WebViewFragment fragment);
        public void onPush(String ids);
    }
}
