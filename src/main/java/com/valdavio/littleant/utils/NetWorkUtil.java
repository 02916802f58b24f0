/*
 * Wraps xUtils HttpUtils for file downloads and POST uploads and passes its callbacks on to the
 * two small listener interfaces declared at the bottom. downLoad ties the transfer to a
 * BaseFragment's loading indicator and shows an error toast on failure. uploadNormal sends params
 * that the caller has built. upload lets the listener fill the params inside an ExAsyncTask's
 * doInBackground before sending. Each call creates its own HttpUtils, so requests share no state.
 */
package com.valdavio.littleant.utils;

import com.valdavio.littleant.base.BaseFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class NetWorkUtil {


    public static void downLoad(final BaseFragment baseFragment, final String url, final String filePath, final SimpleResponseListener responseListener){
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(url, filePath, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                // The loading indicator appears when the transfer starts; both outcomes below
                // dismiss it.
                baseFragment.showLoading();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                baseFragment.dismissLoading();
                // A reported success counts only if the result file exists and is non-empty; a
                // missing or empty file becomes onFailure plus the same toast as a network error.
                if (responseInfo!=null&&responseInfo.result!=null&&responseInfo.result.exists()&&responseInfo.result.length()>0){
                    responseListener.onSuccess(responseInfo);
                }else{
                    responseListener.onFailure();
                    ToastUtils.getInstance(baseFragment.getActivity()).show("获取文件失败");
                }


            }

            @Override
            public void onFailure(HttpException e,
                                  String msg) {
                baseFragment.dismissLoading();
                // The exception and message are dropped; the listener only learns that the
                // transfer failed.
                responseListener.onFailure();
                ToastUtils.getInstance(baseFragment.getActivity()).show("获取文件失败");
            }

        });
    }

    /**
     * Unlike downLoad, no loading indicator or toast is shown, so the caller handles all feedback.
     */
    public static void uploadNormal(String url, RequestParams requestParams, final SimpleUploadListener listener){
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listener.onSuccess(responseInfo);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                listener.onFailure();
            }
        });
    }


    public static void upload(final String url,final SimpleUploadListener listener){
        new ExAsyncTask<RequestParams>() {

            @Override
            public RequestParams doInBackground() {
                RequestParams params = new RequestParams();
                // The listener fills the params before the request is sent, so its work runs
                // inside doInBackground.
                listener.onRequestParams(params);
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        listener.onSuccess(responseInfo);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        listener.onFailure();
                    }
                });
                // The returned params go to onPostExecute, which does nothing; results arrive only
                // through the HttpUtils callbacks.
                return params;
            }
            @Override
            public void onPostExecute(RequestParams requestParams) {

            }
        }.execute();
    }



    public interface SimpleUploadListener{
        /**
         * Called only by upload, once per request and before sending; uploadNormal never calls it.
         */
        void onRequestParams(RequestParams requestParams);
        void onSuccess(ResponseInfo<String> responseInfo);
        void onFailure();
    }


    public interface SimpleResponseListener{
        /**
         * Receives only a file that exists and has a length above zero.
         */
        void onSuccess(ResponseInfo<File> responseInfo);
        void onFailure();
    }


}
