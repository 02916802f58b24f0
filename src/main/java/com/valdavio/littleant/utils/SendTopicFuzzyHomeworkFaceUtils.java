/*
 * Packs face-emotion records and an elapsed time into JSON, writes it to a local file, uploads the
 * file, and submits a caller-supplied answer JSON string together with the upload's reply body
 * through submitFuzzyHomeworkAnswerAndEmotion. An optional OnSendFaceStateListener follows the
 * chain: onStartSendFace fires synchronously before writing, onErrorSendFace fires on an upload
 * failure or a push error, and onResponseSendFace fires once the push reports a true result. The
 * work list is cleared after the write attempt, while the upload and push finish asynchronously.
 * getInstance caches one instance per application context.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.example.shuangke.emotiondetection.model.FaceEmoji;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.App;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendTopicFuzzyHomeworkFaceUtils {
    private Context context;
    /**
     * Keys are application contexts only, because getInstance converts the context before lookup.
     */
    private static Map<Context, SendTopicFuzzyHomeworkFaceUtils> sMap = new HashMap<Context, SendTopicFuzzyHomeworkFaceUtils>();
    public SendTopicFuzzyHomeworkFaceUtils(Context context) {
        this.context = context;
    }

    /**
     * A null context gives an uncached instance with no context; any other context maps to the
     * shared instance of its application.
     */
    public static SendTopicFuzzyHomeworkFaceUtils getInstance(Context context) {
        SendTopicFuzzyHomeworkFaceUtils sendFaceUtils;
        if(context == null||context.getApplicationContext()==null){
            sendFaceUtils = new SendTopicFuzzyHomeworkFaceUtils(null);
        }else{
            context = context.getApplicationContext();
            if(!sMap.containsKey(context))
                sMap.put(context,new SendTopicFuzzyHomeworkFaceUtils(context));
            sendFaceUtils = sMap.get(context);
        }
        return sendFaceUtils;
    }

    public void writeJsonToFile(String filePath,  List<FaceEmoji> workList, long elapsedTime,String jsonString,OnSendFaceStateListener onSendFaceStateListener) {
        // The listener is optional here and in every later callback; each call to it is guarded by
        // a null check.
        if(onSendFaceStateListener!=null){
            onSendFaceStateListener.onStartSendFace();
        }
        ItemData itemData = new ItemData();
        itemData.setElapsedTime(elapsedTime);
        // Only the elapsed time and the emotion list go into the file; jsonString is not written
        // but travels separately to the submit call.
        itemData.setFaceEmotion(workList);
        String json = JSON.toJSONString(itemData);
        FileWriter fw = null;
        try {
            fw = new FileWriter(filePath);
            fw.flush();
            fw.write(json);
            // The writer is closed before uploadFile so the file on disk is complete when it is
            // read; the second close in finally has no further effect on this path and covers the
            // path where write throws.
            fw.close();
            uploadFile(filePath,jsonString,onSendFaceStateListener);
        } catch (Exception e) {
            // When writing fails, the exception is printed, uploadFile is not reached, and the
            // listener receives no call after onStartSendFace.
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception ignored) {
                }
            }
        }
        // The JSON was built before this point, so clearing the shared list cannot alter the
        // written file.
        FaceSendUtils.getInstance(context).clearWorkList();
    }

    /**
     * Nothing is sent, and no listener method is called, when the file does not exist; otherwise
     * the file goes as multipart fields "file" and "fileName" to App.UPLOAD_URL_NEW.
     */
    public void uploadFile(final String filePath, final String jsonString, final OnSendFaceStateListener onSendFaceStateListener) {
        File file = new File(filePath);
        if (file.exists()) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            File uploadFile = new File(filePath);
            params.addBodyParameter("file", uploadFile);
            params.addBodyParameter("fileName", uploadFile.getName());
            httpUtils.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Log.d("xgw2", "上传" + arg1);
                    // The error text handed to the listener is the failure message string supplied
                    // by the upload library.
                    if(onSendFaceStateListener!=null){
                        onSendFaceStateListener.onErrorSendFace(arg1);
                    }
                }

                @Override
                public void onSuccess(final ResponseInfo<String> responseInfo) {
                    // A null or empty reply body ends the chain without any listener call.
                    if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                        Log.d("xgw2","jsonString:::"+jsonString);
                        Log.d("xgw2","response url:::"+responseInfo.result);
                        // jsonString comes first and the upload reply body second in this call.
                        WebService.getInsance(context).submitFuzzyHomeworkAnswerAndEmotion(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                            @Override
                            public void onResponse(QXResponse<Boolean> response) {
                                super.onResponse(response);
                                // A false result leaves the listener without a response call or an
                                // error call.
                                if (response.getResult()) {
                                    if(onSendFaceStateListener!=null){
                                        // The listener receives the upload reply body captured
                                        // from the outer callback, not the push response.
                                        onSendFaceStateListener.onResponseSendFace(responseInfo.result);
                                    }
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                super.onErrorResponse(arg0);
                                if(onSendFaceStateListener!=null){
                                    onSendFaceStateListener.onErrorSendFace(arg0.getMessage());
                                }
                            }
                        }, jsonString,responseInfo.result);
                    }
                }

            });
        }

    }

    public class ItemData {
        private List<FaceEmoji> faceEmotion;
        private long elapsedTime;

        public List<FaceEmoji> getFaceEmotion() {
            return faceEmotion;
        }

        public void setFaceEmotion(List<FaceEmoji> faceEmotion) {
            this.faceEmotion = faceEmotion;
        }

        public long getElapsedTime() {
            return elapsedTime;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }
    }

    /**
     * Callback contract for one send: onStartSendFace first, then at most one of the other two
     * methods, along the paths traced above.
     */
    public interface OnSendFaceStateListener{
        public void onStartSendFace();
        public void onResponseSendFace(String responseInfo);
        public void onErrorSendFace(String errorInfo);
    }


}
