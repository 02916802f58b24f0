/*
 * Packs face-emotion records with an attachment id, the logged-in student's id and an elapsed time
 * into JSON, writes it to a local file, uploads the file, and passes the upload's reply body to
 * pushTopicEmotion. writeJsonToFile drives the chain and clears the shared face work list after
 * the write attempt, whether or not it succeeded; uploading and pushing continue asynchronously in
 * callbacks after it returns. getInstance caches one instance per application context in a static
 * map, and a null context yields an uncached instance with no context.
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

public class SendTopicFaceUtils {
    private Context context;
    /**
     * Only application contexts become keys, since getInstance converts the context before looking
     * it up.
     */
    private static Map<Context, SendTopicFaceUtils> sMap = new HashMap<Context, SendTopicFaceUtils>();
    public SendTopicFaceUtils(Context context) {
        this.context = context;
    }

    /**
     * Calls from any activity of the same app resolve to the same application context and
     * therefore to the same instance.
     */
    public static SendTopicFaceUtils getInstance(Context context) {
        SendTopicFaceUtils sendFaceUtils;
        if(context == null||context.getApplicationContext()==null){
            sendFaceUtils = new SendTopicFaceUtils(null);
        }else{
            context = context.getApplicationContext();
            if(!sMap.containsKey(context))
                sMap.put(context,new SendTopicFaceUtils(context));
            sendFaceUtils = sMap.get(context);
        }
        return sendFaceUtils;
    }

    public void writeJsonToFile(String filePath, long  attachmentId, List<FaceEmoji> workList, long elapsedTime) {
        ItemData itemData = new ItemData();
        // The ids and the elapsed time are kept as longs, so they appear as JSON numbers rather
        // than strings.
        itemData.setElapsedTime(elapsedTime);
        itemData.setAttachmentId(attachmentId);
        // The student id is read from the logged-in user held by App at the moment of writing.
        itemData.setStudentId(App.getInstance(context).getLoginUsers().getColUid());
        itemData.setFaceEmoji(workList);
        String json = JSON.toJSONString(itemData);
        try {
            // FileWriter truncates an existing file at this path, so each call overwrites the
            // previous JSON.
            FileWriter fw = new FileWriter(filePath);
            try {
                fw.flush();
                fw.write(json);
            } finally {
                // Closing in finally releases the file when write throws; uploadFile runs only
                // after a clean close, so the uploaded file holds the whole JSON.
                fw.close();
            }
            uploadFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON string was produced before this line, so clearing the shared list cannot alter
        // the file.
        FaceSendUtils.getInstance(context).clearWorkList();
    }

    /**
     * Skips everything when no file exists at filePath; otherwise posts it as multipart fields
     * "file" and "fileName" to App.UPLOAD_URL_NEW, with the results arriving later in the
     * callbacks.
     */
    public void uploadFile(final String filePath) {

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
                    // Upload failures are logged with the library's message and go no further.
                    Log.d("xgw2", "上传" + arg1);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A null or empty reply body stops the chain; otherwise the body itself is
                    // sent, unchanged, as the payload of pushTopicEmotion.
                    if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                        WebService.getInsance(context).pushTopicEmotion(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                            @Override
                            public void onResponse(QXResponse<Boolean> response) {
                                super.onResponse(response);
                                if (response.getResult()) {

                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                super.onErrorResponse(arg0);
                                // Errors from the push are shown to the user as a toast built from
                                // the error message.
                                ToastUtils.getInstance(context).show(arg0.getMessage());
                            }
                        }, responseInfo.result);
                        Log.d("xgw2", "faceEmoji topic:" + responseInfo.result);
                    }
                }

            });
        }

    }

    /**
     * fastjson writes this bean through its getters, giving the keys faceEmoji, attachmentId,
     * studentId and elapsedTime.
     */
    public class ItemData {
        private List<FaceEmoji> faceEmoji;
        private long attachmentId;
        private long studentId;
        private long elapsedTime;

        public List<FaceEmoji> getFaceEmoji() {
            return faceEmoji;
        }

        public void setFaceEmoji(List<FaceEmoji> faceEmoji) {
            this.faceEmoji = faceEmoji;
        }

        public long getAttachmentId() {
            return attachmentId;
        }

        public void setAttachmentId(long attachmentId) {
            this.attachmentId = attachmentId;
        }

        public long getStudentId() {
            return studentId;
        }

        public void setStudentId(long studentId) {
            this.studentId = studentId;
        }

        public long getElapsedTime() {
            return elapsedTime;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }
    }


}
