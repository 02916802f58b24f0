/*
 * Web page fragment for a question that registers a JavaScript object named "phone". The page uses
 * it to pass a subject id to one of two callbacks: one opens a KnowledgeCheckMaterialFragment, the
 * other the fragment built by RecordGuiJiFragment.newInstance.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.fragment.myspase.RecordGuiJiFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;

public class SubjectWebFragment extends WebViewFragment{
    public SubjectWebFragment(String url) {
        super(url);
    }
    @Override
    protected void onActivityPrepared(Bundle data) {
        super.onActivityPrepared(data);
        addJavascriptInterface(new MyTiaoZhuan(this), "phone");
    }
    class MyTiaoZhuan extends JSInterface {
        public MyTiaoZhuan(final BaseFragment fragment) {
            super(fragment);
        }
        @Override
        @JavascriptInterface
        public void showSubjectWeikeMaterials(final String subjectId){
            // WebView calls JavascriptInterface methods on its own background thread, so the
            // switch of fragments is posted through the fragment rather than run here.
            SubjectWebFragment.this.post(new Runnable() {
                @Override
                public void run() {
                    SubjectWebFragment.this.startFragment(new KnowledgeCheckMaterialFragment(subjectId));
                }
            });
        }
        @Override
        @JavascriptInterface
        public void addSubjectWeikeMaterialInput(final String subjectId){
            SubjectWebFragment.this.post(new Runnable() {
                @Override
                public void run() {
                    SubjectWebFragment.this.startFragment(RecordGuiJiFragment.newInstance(subjectId));
                }
            });
        }
    }
}
