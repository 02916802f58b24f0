/*
 * Lets the user pick one document, either from local storage or from a cloud picker, and on
 * confirm uploads a local file and builds a viewer address for it. A chooser dialog starts
 * FileChooseActivity with request 1 or AntCloudSelectActivity with request 30, and
 * onActivityResult stores the choice in filePaths and sets isCloudPath. Confirming copies
 * filePaths into the filePathList queue, and showProgressDialog2Upload posts the queue head
 * through xUtils. Each success records an UploadItemData and sends the next head, so files go one
 * at a time. Dismissing the progress dialog clears the queue and cancels the running request.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.modle.TopicAttachMent;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PublishClazzPreview extends BaseFragment implements View.OnClickListener {
    /**
     * Current selection: local absolute paths from request 1, or a single cloud file id from
     * request 30. onSureClick acts only when it holds exactly one entry.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Shared by the chooser and the progress dialog. showProgressDialog2Upload replaces it with a
     * new instance, so the upload callbacks act on whichever dialog was created last.
     */
    private AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView uploadText, uploadTitle, reset;
    /**
     * Results of finished uploads, in order. Its size plus one is the index shown in the progress
     * text.
     */
    private ArrayList<UploadItemData> uploadUrl = new ArrayList<>();
    /**
     * Handle of the upload in flight, kept so that dismissing the progress dialog can cancel it.
     */
    private HttpHandler<String> uploadHttpHandler;

    private TextView btn_enter_choice, tv_file_name;

    /**
     * Queue of paths still to upload. The head is the file being sent and is removed only on
     * success, so a retry resends the same file.
     */
    private ArrayList<String> filePathList = new ArrayList<>();
    /**
     * Queue length taken when the upload starts, used as the denominator of the progress text.
     */
    private int uploadNum;
    private String fileName, linkUrl;

    /**
     * True when filePaths holds a cloud file id rather than a local path.
     */
    private boolean isCloudPath = false;


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.publish_clazz_preview_layout, container, false);
        btn_enter_choice = (TextView) view.findViewById(R.id.tv_enter_choice);
        tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
        btn_enter_choice.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // The action bar's right text acts as the confirm button, and onClick tells it apart from
        // the chooser button by identity.
        setRightText("确定");
        getRightText().setOnClickListener(this);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is answered by the local file picker and request 30 by the cloud picker.
        if (requestCode == 1) {
            if (data != null) {
                filePaths = (ArrayList<String>) data.getSerializableExtra("file");
                // Earlier upload results are dropped because the new selection replaces them.
                if (uploadUrl != null)
                    uploadUrl.clear();

                if (filePaths != null && filePaths.size() != 0) {
                    // The name label changes only for a single file; with several files
                    // onSureClick does nothing, since it needs exactly one.
                    if (filePaths.size() == 1) {
                        fileName = new File(filePaths.get(0)).getName();
                        tv_file_name.setText(fileName);
                    }
                }
                isCloudPath = false;

            }
        } else if (requestCode == 30) {
            if (data != null) {
                String fileName = data.getStringExtra("fileName");
                String fileId = data.getStringExtra("fileId");
                // A cloud pick is stored as a one-element list holding the file id, which passes
                // onSureClick's single-entry check.
                filePaths = new ArrayList<>();
                filePaths.add(fileId);
                tv_file_name.setText(fileName);
                isCloudPath = true;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == getRightText()) {
            onSureClick();
        } else if (v == btn_enter_choice) {
            showPopupWindow();
        }
    }

    /**
     * Needs exactly one selected entry. A cloud id only yields a show address built from the id
     * and the login user's uid, while a local path is queued and uploaded.
     */
    private void onSureClick() {
        if (filePaths.size() == 1) {

            if (isCloudPath) {
                ToastUtils.getInstance(getActivity()).show("添加topic");
                String url = App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShow/" + filePaths.get(0) + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid();
                Log.d("kk", "onSureClick: url" + url);

            } else {
                if (uploadUrl != null)
                    uploadUrl.clear();
                // addAll appends to what filePathList still holds; the progress dialog's dismiss
                // listener empties it after every cancelled or finished upload.
                filePathList.addAll(filePaths);
                uploadNum = filePathList.size();
                showProgressDialog2Upload();
            }
        }
    }


    //进入本地文件管理
    private void enterLocalChoice() {
        // Environment.getExternalStorageState returns "mounted" when external storage is usable;
        // otherwise a toast is shown and no picker opens.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            //sd卡存在
            Intent intent_file = new Intent(getActivity(), FileChooseActivity.class);
            intent_file.putExtra("key_publish", 50);
            intent_file.putExtra("chooseFileName", "确定");
            intent_file.putExtra("isHasPhoto", false);
            // These extras ask the picker for one document with one of the listed office or PDF
            // extensions and no photos; the answer comes back under request code 1.
            intent_file.putExtra("chooseNum", 1);
            intent_file.putExtra("file_filter", "pdf,word,ppt,pptx,doc,docx");
            startActivityForResult(intent_file, 1);
        } else {
            ToastUtils.getInstance(getActivity()).show("没有找到sd卡");
            return;
        }
    }


    private void enterCloudChoice() {
        Intent intent = new Intent(getActivity(), AntCloudSelectActivity.class);
        startActivityForResult(intent, 30);
    }


    /**
     * Reuses the popup layout's two options as 本地 and 云盘, and each option dismisses the dialog
     * before starting its picker.
     */
    private void showPopupWindow() {

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_publish_topic, null);
        // The dialog object is created once and then reused, but its content view is inflated
        // fresh on every call.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
        }
        // Reset because dialog may be the progress dialog, which is non-cancelable and whose
        // dismiss listener would clear the queue and cancel an upload.
        dialog.setCancelable(true);
        dialog.setOnDismissListener(null);
        TextView shuoshuo = (TextView) dialogView.findViewById(R.id.publish_shuoshuo);
        shuoshuo.setText("本地");
        shuoshuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                enterLocalChoice();
            }
        });

        TextView huati = (TextView) dialogView.findViewById(R.id.publish_huati);
        huati.setText("云盘");
        huati.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                enterCloudChoice();
            }
        });

        // The window is adjusted and its content set only after show, because AlertDialog installs
        // its own content when first shown and would replace an earlier setContentView.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams params = window.getAttributes();
        // If the forward-navigation flag is missing, the attributes are copied into a new object
        // before they are changed.
        if ((params.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams newParams = new WindowManager.LayoutParams();
            newParams.copyFrom(params);
            newParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            params = newParams;
        }
        // Phones get ten thirteenths of the fragment view's width, for example 1080 * 10 / 13 =
        // 830 by integer division; tablets get a fixed 800.
        int width = getView().getWidth();
        if (!App.isTablet(getActivity()))
            params.width = width * 10 / 13;
        else
            params.width = 800;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(params);
        dialog.setContentView(dialogView);
    }


    /**
     * Builds a non-cancelable progress dialog, starts the first upload and sizes the window the
     * same way showPopupWindow does, but from the display width.
     */
    private void showProgressDialog2Upload() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(false);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.shenpi_upload_dialog_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        uploadText = (TextView) view.findViewById(R.id.uploadText);
        uploadTitle = (TextView) view.findViewById(R.id.uploadTitle);
        reset = (TextView) view.findViewById(R.id.reset);
        // The counter starts at the first file, shown as 1 over uploadNum.
        uploadText.setText("1/" + uploadNum);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        // One HttpUtils instance is used for the first upload, every chained upload and every
        // retry.
        final HttpUtils httpUtils = new HttpUtils();
        // Fires for both a cancel and the final success. It clears the queue and cancels the
        // current handler, so no chained upload starts afterwards.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (filePathList != null)
                    filePathList.clear();
                if (uploadHttpHandler != null)
                    uploadHttpHandler.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resends the queue head, which a failed upload leaves in place; an empty
                // queue does nothing.
                if (filePathList.size() > 0) {
                    uploadTitle.setText("准备上传");
                    uploadFile(httpUtils, filePathList.get(0));
                }

            }
        });
        // The upload starts before the dialog is shown, and onLoading and onFailure touch the
        // views only while the dialog is showing.
        uploadFile(httpUtils, filePathList.get(0));
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.white_corner);
        WindowManager.LayoutParams params = window.getAttributes();
        if ((params.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION) == 0) {
            WindowManager.LayoutParams newParams = new WindowManager.LayoutParams();
            newParams.copyFrom(params);
            newParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            params = newParams;
        }
 /*
       magnify dialog width
     */
        WindowManager wm = this.getActivity().getWindowManager();
        // Uses the display width rather than the fragment view width used in showPopupWindow; for
        // example, 720 gives 720 * 10 / 13 = 553 on a phone.
        int width = wm.getDefaultDisplay().getWidth();
        if (!App.isTablet(getActivity()))
            params.width = width * 10 / 13;
        else
            params.width = 800;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(params);
        dialog.setContentView(view);
    }

    /**
     * Posts one file as the multipart field "file" to App.UPLOAD_URL_NEW and, from the success
     * callback, chains the rest of the queue.
     */
    private void uploadFile(HttpUtils httpUtils, final String fileUrl) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("file", new File(fileUrl));
        uploadHttpHandler = httpUtils.send(
                HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW,
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // A non-null body is taken as the uploaded file's URL; a null body leaves
                        // the queue unchanged and starts nothing more.
                        if (responseInfo.result != null) {
                            UploadItemData uploadItemData = new UploadItemData();
                            uploadItemData.setUrl(responseInfo.result);
                            uploadItemData.setName(new File(fileUrl).getName());
                            // Removing the head before the recursive call makes
                            // filePathList.get(0) the next file to send.
                            if (filePathList.size() > 0)
                                filePathList.remove(0);
                            uploadUrl.add(uploadItemData);
                            // Shows the index of the next file; for example, after the first of
                            // three uploads it reads 2/3.
                            uploadText.setText(uploadUrl.size() + 1 + "/" + uploadNum);
                            if (filePathList.size() > 0) {
                                String url = filePathList.get(0);
                                uploadFile(httpUtils, url);
                            } else {
                                // Closing the dialog after the last file fires its dismiss
                                // listener as well.
                                dialog.dismiss();
                                // Only a single upload result gets a viewer address.
                                if (uploadUrl.size() == 1) {

                                    // The local file name is appended to the returned URL as a
                                    // fileName query parameter.
                                    String url = uploadUrl.get(0).getUrl() + "?fileName=" + uploadUrl.get(0).getName();
                                    Log.d("xgw2", "webservice url :" + url);
                                    // A URL ending in pdf is wrapped in the officeHandleFile show
                                    // address right away. Any other URL is first sent to
                                    // transcodeOfficeHandleFile, and the same show address is
                                    // built in that request's response.
                                    if (uploadUrl.get(0).getUrl().endsWith("pdf")) {
                                        url = App.PHONE_SERVICE_ROOT + "/officeHandleFile/show?sourcePath=" + uploadUrl.get(0).getUrl() + "?fileName=" + uploadUrl.get(0).getName();
                                        Log.d("kk", "onResponse: url.." + url);
                                    } else {
                                        WebService.getInsance(getActivity()).transcodeOfficeHandleFile(
                                                new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        super.onErrorResponse(error);
                                                        // A transcoding error is shown as a toast with the
                                                        // Volley error message.
                                                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                                    }

                                                    @Override
                                                    public void onResponse(QXResponse<Boolean> response) {
                                                        super.onResponse(response);

                                                        String url = App.PHONE_SERVICE_ROOT + "/officeHandleFile/show?sourcePath=" + uploadUrl.get(0).getUrl() + "?fileName=" + uploadUrl.get(0).getName();
                                                        Log.d("kk", "onResponse: url.." + url);
                                                    }
                                                }, uploadUrl.get(0).getUrl() + "?fileName=" + uploadUrl.get(0).getName()
                                        );
                                    }


                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The failure text and the retry button appear only while the progress
                        // dialog is showing, and the failed path stays at the head of the queue.
                        if (dialog != null && dialog.isShowing()) {
                            if (uploadTitle != null)
                                uploadTitle.setText("上传失败，请检查网络,并重试");
                            if (reset != null)
                                reset.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Percentage of bytes sent, computed in long arithmetic and then widened;
                        // for example, 250 of 1000 gives 25.0, shown as 正在上传...25.0%.
                        double progress = 100 * current / total;
                        if (dialog != null && dialog.isShowing()) {
                            if (uploadTitle != null)
                                uploadTitle.setText("正在上传..." + progress + "%");
                            if (progressBar != null)
                                progressBar.setProgress((int) progress);
                        }
                    }
                });
    }

    /**
     * Builds a Topic of type 15 from the login user with a random UUID and one type-4 attachment
     * whose address is linkUrl, then posts it through addTopic.
     */
    private void saveTopic(String linkUrl) {
        Topic topic = new Topic();
        topic.setCreateTime(new Timestamp(System.currentTimeMillis()));
        topic.setFromUser(App.getInstance(getActivity()).getLoginUsers());
        topic.setFromUserId(App.getInstance(getActivity()).getLoginUsers().getColUid());
        topic.setUuid(UUID.randomUUID().toString());
        topic.setType(15);
        topic.setValid(0);
        List<TopicAttachMent> attachMents = new ArrayList<TopicAttachMent>();

        TopicAttachMent attach = new TopicAttachMent();
        attach.setType(4);
        attach.setContent("");
        attach.setAddress(linkUrl);

        attach.setCreateTime(new Timestamp(System.currentTimeMillis()));
        // The attachment's user comes from App.getInstance() without the activity argument and is
        // set only when it is not null.
        LoginUser loginUsers = App.getInstance().getLoginUsers();
        if (loginUsers != null) {
            attach.setUser(loginUsers);
            attach.setUserId(loginUsers.getColUid());
        }
        attachMents.add(attach);
        topic.setAttachMents(attachMents);


        addTopic(topic);


    }


    /**
     * A loading dialog is shown while the request runs. A nonzero result counts as success,
     * calling onAddSuccess and then finish, while zero only hides the loading dialog.
     */
    protected void addTopic(Topic topic) {
        WebService.getInsance(getActivity()).addTopic(new ObjectRequest<Integer, QXResponse<Integer>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog(false);
            }

            @Override
            public void onResponse(QXResponse<Integer> response) {
                dismissLoadingDialog();
                if (response.getResult() != 0) {
                    onAddSuccess();
                    finish();
                }
            }
        }, topic);
    }


    /**
     * Hook for subclasses, empty here, called just before finish after a successful add.
     */
    public void onAddSuccess() {
    }


    /**
     * Pairs an uploaded file's returned URL with its local file name, which together form the
     * viewer address.
     */
    private class UploadItemData {
        private String url;
        private String name;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
