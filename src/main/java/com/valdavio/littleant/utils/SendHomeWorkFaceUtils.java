/*
 * Packs a list of face-emotion records with class, push-time and student identifiers into JSON,
 * writes it to a local file, uploads that file, and hands the server's reply to a web-service call
 * that records the homework emotion. writeJsonToFile starts the chain: it builds an ItemData,
 * writes the file, calls uploadFile, and then clears the shared face work list even when writing
 * failed. The upload and the follow-up push run asynchronously through callbacks, so
 * writeJsonToFile returns before either finishes. getInstance keeps one instance per application
 * context in a static map.
 */
package com.valdavio.littleant.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.example.shuangke.emotiondetection.model.FaceEmoji;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.HomeworkInfo;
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

public class SendHomeWorkFaceUtils {
    private Context context;
    /**
     * Keyed by application context only, because getInstance converts every non-null context
     * before the lookup, so activities themselves never become keys.
     */
    private static Map<Context, SendHomeWorkFaceUtils> sMap = new HashMap<Context, SendHomeWorkFaceUtils>();

    public SendHomeWorkFaceUtils(Context context) {
        this.context = context;
    }

    /**
     * A null context, or one without an application context, gets a fresh uncached instance
     * holding null; otherwise repeated calls from different activities of the same app return the
     * same cached object.
     */
    public static SendHomeWorkFaceUtils getInstance(Context context) {
        SendHomeWorkFaceUtils instance;
        if(context == null||context.getApplicationContext()==null){
            instance = new SendHomeWorkFaceUtils(null);
        }else{
            context = context.getApplicationContext();
            if(!sMap.containsKey(context))
                sMap.put(context,new SendHomeWorkFaceUtils(context));
            instance = sMap.get(context);
        }
        return instance;
    }

    public void writeJsonToFile(String filePath, List<FaceEmoji> workList, HomeworkInfo mHomeworkInfo) {
        ItemData itemData = new ItemData();
        // Class id and push time are filled only when both the homework and its course info exist;
        // otherwise those fields stay null in the ItemData.
        if (mHomeworkInfo != null && mHomeworkInfo.getCourseInfo() != null) {
            // Appending an empty string turns the value into its text form before it is stored in
            // the string-typed field.
            itemData.setClazzId(mHomeworkInfo.getCourseInfo().getClazzId()+"");
            itemData.setPushTime(mHomeworkInfo.getUseDate()+"");
        }
        itemData.setStudentId(App.getInstance(context).getLoginUsers().getColUid()+"");
        itemData.setFaceEmoji(workList);
        String json = JSON.toJSONString(itemData);
        try {
            // FileWriter creates the file or truncates an existing one, so each call replaces the
            // previous contents.
            FileWriter fw = new FileWriter(filePath);
            try {
                fw.flush();
                fw.write(json);
            } finally {
                // Closing in finally releases the file even if write throws, and uploadFile is
                // reached only after a successful close, so the upload reads the complete JSON.
                fw.close();
            }
            uploadFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON was already built from workList above, so clearing the shared list here cannot
        // change what was written.
        FaceSendUtils.getInstance(context).clearWorkList();
    }

    /**
     * Does nothing when the file does not exist; otherwise posts it as the multipart fields "file"
     * and "fileName" to App.UPLOAD_URL_NEW and continues in the callbacks once the request
     * completes.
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

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Only a non-empty reply body is forwarded, unchanged, as the payload of
                    // pushHomeworkFaceEmotion.
                    if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                        WebService.getInsance(context).pushHomeworkFaceEmotion(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                            @Override
                            public void onResponse(QXResponse<Boolean> response) {
                                super.onResponse(response);
                                if (response.getResult()) {

                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                                super.onErrorResponse(arg0);
                                // Push errors reach the user through the shared ToastUtils
                                // instance for this context.
                                ToastUtils.getInstance(context).show(arg0.getMessage());
                            }
                        }, responseInfo.result);
                    }
                }

            });
        }

    }

    /**
     * fastjson serializes this bean through its getters, so the property names clazzId, pushTime,
     * studentId and faceEmoji become the JSON keys in the uploaded file.
     */
    public class ItemData {
        private String clazzId;
        private String pushTime;
        private String studentId;
        private List<FaceEmoji> faceEmoji;

        public String getClazzId() {
            return clazzId;
        }

        public void setClazzId(String clazzId) {
            this.clazzId = clazzId;
        }

        public String getPushTime() {
            return pushTime;
        }

        public void setPushTime(String pushTime) {
            this.pushTime = pushTime;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public List<FaceEmoji> getFaceEmoji() {
            return faceEmoji;
        }

        public void setFaceEmoji(List<FaceEmoji> faceEmoji) {
            this.faceEmoji = faceEmoji;
        }
    }
}
