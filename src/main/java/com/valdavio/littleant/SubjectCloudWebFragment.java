/*
 * Shows a web page of cloud-drive questions and lets its JavaScript open further pages or start
 * uploading a question of one of four types. The page calls into SubjectCloudWebInterface with
 * JSON data. Upload calls open an AddSubjectsPagerFragment, and when that fragment reports success
 * the result is sent back to the page through responseJSCallBack.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.utils.EXToastUtils;

/**
 * 蚁盘题目网页Fragment
 */

public class SubjectCloudWebFragment extends WebViewFragment {
    private int index = -1;


    public SubjectCloudWebFragment(String url) {
        super(url);
    }
    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected JSInterface onCreateJsInterface() {
        return new SubjectCloudWebInterface(this);
    }

    /**
     * Each start*Cloud handler reads parentCloudFileId and isPrivate from the page's JSON and
     * passes its own type code: 1 for single choice, 2 for multiple choice, 3 for judge and 4 for
     * short answer. Every handler uses point id 0 and an empty title.
     */
    private class SubjectCloudWebInterface extends JSInterface {
        public SubjectCloudWebInterface(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        protected void startSingleChoiceCloud(JSONObject data) {
            String parentCloudFileId = data.getString("parentCloudFileId");
            String isPractive = data.getString("isPrivate");
            long pointId = 0;
            String title = "";
            UploadSubject(1,parentCloudFileId,pointId, title, isPractive);
        }


        @Override
        protected void openNewPager(JSONObject data) {
            String url = data.getString("url");
            // Opens the linked URL in another fragment of this same kind, titled 蚁盘题目 once its
            // activity is ready.
            SubjectCloudWebFragment.this.startFragment(new SubjectCloudWebFragment(url) {
                @Override
                protected void onActivityPrepared(Bundle data) {
                    super.onActivityPrepared(data);
                    setTitle("蚁盘题目");
                }
            });
        }

        @Override
        protected void startMultipleChoiceCloud(JSONObject data) {
            String parentCloudFileId = data.getString("parentCloudFileId");
            String isPractive = data.getString("isPrivate");
            long pointId = 0;
            String title = "";
            UploadSubject(2,parentCloudFileId,pointId, title, isPractive);
        }

        @Override
        protected void startJudgeSubjectCloud(JSONObject data) {
            String parentCloudFileId = data.getString("parentCloudFileId");
            String isPractive = data.getString("isPrivate");
            long pointId = 0;
            String title = "";
            UploadSubject(3,parentCloudFileId, pointId, title, isPractive);
        }

        @Override
        protected void startShortAnswerCloud(JSONObject data) {
            String parentCloudFileId = data.getString("parentCloudFileId");
            String isPractive = data.getString("isPrivate");
            long pointId = 0;
            String title = "";
            UploadSubject(4,parentCloudFileId,pointId, title, isPractive);
        }

        private void UploadSubject(int type,String parentCloudFileId,long pointId,String title, String isPractive) {
            Log.d("kk","UploadSubject: parentCloudFileId:"+parentCloudFileId+"pointId:"+pointId+".....isPractive"+isPractive);
            // The "_knowledgePoint" tag and the values above become the subject editor fragment's
            // constructor arguments.
            SubjectCloudWebFragment.this.startFragment(new AddSubjectsPagerFragment( "_knowledgePoint",type, pointId,title,isPractive,parentCloudFileId) {
                @Override
                public void onCreateSubjectsSuccess(String subjectsId) {
                    // Inside this anonymous subclass, finish closes the editor itself. The page is
                    // then told uploadSubjectSuccess through the callback.
                    finish();
                    EXToastUtils.getInstance(getActivity()).show("上传成功");
                    SubjectCloudWebFragment.this.responseJSCallBack("uploadSubjectSuccess");

                }
                @Override
                protected void finishForResult(Bundle bundle) {
                    super.finishForResult(bundle);
                    bundle.getBoolean("isRefresh", false);

                }
            });
        }


    }




}
