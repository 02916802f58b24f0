/*
 * Lets the user pick one comparison image for an audio homework answer and returns it to the
 * caller. On open it shows an existing image url, or the empty view if there is none. Tapping the
 * select area opens the photo picker, and onActivityResult previews the chosen file and remembers
 * its path. The confirm button returns the unchanged url when nothing new was picked; otherwise
 * uploadAndSavePhoto builds the multipart body, posts it to App.UPLOAD_URL_NEW and returns the
 * server's response string under "imageAnswer".
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.utils.ExUploadImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class AudioHomeworkImageAnswerFragment extends BaseFragment implements View.OnClickListener {

    private String url;
    private LinearLayout selectImageLayout;
    private PhotoView image;
    /**
     * Empty means no new picture was picked; onClick uses this to choose between returning url and
     * uploading.
     */
    private String filePath = "";

    public AudioHomeworkImageAnswerFragment(String url) {
        this.url = url;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.audio_image_answer_layout, container, false);
        selectImageLayout = (LinearLayout) rootView.findViewById(R.id.selectImageLayout);
        image = (PhotoView) rootView.findViewById(R.id.image);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        if (url != null && !"".equals(url)) {
            ExUploadImageUtils.getInstance(getActivity()).display(url, image);
        } else {
            showEmptyView();
        }
        selectImageLayout.setOnClickListener(this);
        // The right-hand action bar text acts as the confirm button, handled in onClick.
        setRightText(ResUtils.getString(R.string.sure));
        getRightText().setOnClickListener(this);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "选择比对图片";
    }

    @Override
    protected String onCreateEmptyMessage() {
        return "还没有上传比对图片";
    }

    @Override
    protected int onCreateEmptyIcon() {
        return R.drawable.icon_audio_modify_answer_empty;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> model = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            // Only a result with exactly one photo is taken; an empty or larger selection leaves
            // the view and filePath unchanged.
            if (model != null && model.size() == 1) {
                dismissEmptyView();
                PhotoModel phMoModel = model.get(0);
                // The picture is only previewed locally here; the upload waits for the confirm
                // tap.
                filePath = phMoModel.getOriginalPath();

                ExUploadImageUtils.getInstance(getActivity()).display(new File(phMoModel.getOriginalPath()), image);
            }
        }
    }

    private void uploadAndSavePhoto(final String selectPath) {
        Log.d("kk", "selectPath:" + selectPath);
        // A null path returns before the loading dialog is shown, so there is nothing to dismiss.
        if (selectPath == null) {
            return;
        }
        new ExAsyncTask<RequestParams>() {

            @Override
            public void onPreExecute() {
                showLoadingDialog();
            }

            @Override
            public RequestParams doInBackground() {
                OrderRequestParams params = new OrderRequestParams();
                // The picture is decoded through ImageUtils.parseBitmap with the 600, 600
                // arguments and turned back into a stream, whose available() count is sent as the
                // part length.
                Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
                InputStream input = ImageUtils.bitmap2InputStream(bitmap);
                try {
                    params.addBodyParameter("file", input, input.available(), "123.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                params.addBodyParameter("fileFileName", "123.jpg");
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException erro, String msg) {
                        dismissLoadingDialog();
                        ToastUtils.getInstance(getActivity()).show(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        dismissLoadingDialog();
                        // A null or empty response dismisses the dialog and leaves the screen open
                        // without any message.
                        if (res.result != null && !"".equals(res.result)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("imageAnswer", res.result);
                            finishForResult(bundle);
                        }
                    }
                });
            }
        }.execute();

    }

    @Override
    public void onClick(View v) {
        if (v == selectImageLayout) {
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            // A key_max of 1 limits the picker to a single photo, which matches the size check in
            // onActivityResult.
            intent.putExtra("key_max", 1);
            startActivityForResult(intent, 0);
        } else if (v == getRightText()) {
            // A newly picked file takes priority over an existing url; with neither, a toast asks
            // the user to choose one.
            if ("".equals(filePath)) {
                if (url != null && !"".equals(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imageAnswer", url);
                    finishForResult(bundle);
                } else {
                    ToastUtils.getInstance(getActivity()).show("请选择比对图片");
                }

            } else {
                uploadAndSavePhoto(filePath);
            }
        }
    }

}
