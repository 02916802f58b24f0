package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * Face registration from the settings screen: the user takes a photo of the face with the camera,
 * the photo is uploaded and the user's face id is registered with registerUserFaceId.
 * The settings screen, the only caller, passes false for the first argument and the user id as
 * the face id.
 */
@SuppressLint("ValidFragment")
public class FaceRecognitionFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 10;

    private boolean isLogin;
    private String mUserFaceId;
    private ImageView faceImage;
    private TextView takePhoto;
    private TextView submit;
    private File mPhotoFile;
    private boolean hasPhoto;

    public FaceRecognitionFragment(boolean isLogin, String userFaceId) {
        this.isLogin = isLogin;
        this.mUserFaceId = userFaceId;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.face_recognition_layout, container, false);
        faceImage = (ImageView) rootView.findViewById(R.id.face_image);
        takePhoto = (TextView) rootView.findViewById(R.id.take_photo);
        submit = (TextView) rootView.findViewById(R.id.submit);
        takePhoto.setOnClickListener(this);
        submit.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        mPhotoFile = new File(App.getSaveImagesFolder(), "face_" + mUserFaceId + ".jpg");
    }

    @Override
    public void onClick(View v) {
        if (v == takePhoto) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (v == submit) {
            if (!hasPhoto) {
                ToastUtils.getInstance(getActivity()).show("请先拍摄人脸照片");
                return;
            }
            uploadAndRegister();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && mPhotoFile.exists()) {
            hasPhoto = true;
            faceImage.setImageBitmap(BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath()));
        }
    }

    /**
     * The photo is stored first, so the face is on the server when the id is registered.
     */
    private void uploadAndRegister() {
        showLoadingDialog();
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", mPhotoFile);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result == null || "".equals(responseInfo.result)) {
                    dismissLoadingDialog();
                    ToastUtils.getInstance(getActivity()).show("上传失败了,请重试");
                    return;
                }
                WebService.getInsance(getActivity()).registerUserFaceId(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
                    @Override
                    public void onResponse(QXResponse<Boolean> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        if (response.getResult() != null && response.getResult()) {
                            ToastUtils.getInstance(getActivity()).show("人脸录入成功");
                            finish();
                        } else {
                            ToastUtils.getInstance(getActivity()).show("人脸录入失败");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                    }
                }, mUserFaceId);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(s);
            }
        });
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "人脸录入";
    }
}
