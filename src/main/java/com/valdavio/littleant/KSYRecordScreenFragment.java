/*
 * Collects three inputs for a screen-recorded micro course (a cover image, a title and a knowledge
 * point), then asks the server to prepare the course and starts a recording service with the
 * returned live URL. Tapping the cover or camera area opens a single-photo picker.
 * onActivityResult decodes the chosen photo at about screen size, and savePictureToHandout
 * compresses and uploads it, storing the returned path. The knowledge row opens a point picker
 * that sets pointId. onClick treats the visibility of the cover and knowledge layouts as the
 * record of what is already filled in, then checks the title and OS version. Only then does it
 * send the JSON built by buildMaterial from path, the title and pointId.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.KnowledgePoint;
import com.valdavio.littleant.modle.Material;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.InputStream;
import java.util.List;

/**
 * * 推流录屏
 */
public class KSYRecordScreenFragment extends BaseFragment implements View.OnClickListener {
    private static final int PERMISSION_REQUEST_RECORD_AUDIO = 2;
    /**
     * Visibility of two of these views doubles as form state: add_fengmian_layout is hidden only
     * after a cover upload succeeds, and layout_selecte_knowledge is made visible only when a
     * knowledge point is picked.
     */
    private LinearLayout add_fengmian_layout, layout_Knowledge, camera_layout, layout_selecte_knowledge;
    private View openRecord;
    private ImageView select_image;
    private EditText edit_name;
    private TextView knowledgeName;
    /**
     * Response body of the cover upload, used as the cover in buildMaterial; null until an upload
     * succeeds.
     */
    private String path;
    private Material material;
    /**
     * Id of the picked knowledge point; stays 0 until onSelect runs.
     */
    private long pointId;

    @Override
    public View onCreateContentView(LayoutInflater inflater,
                                    ViewGroup container) {
        // All four clickable views are routed to onClick on this fragment.
        View view = inflater.inflate(R.layout.layout_record_screen, container, false);
        openRecord = view.findViewById(R.id.open_live);
        add_fengmian_layout = (LinearLayout) view.findViewById(R.id.add_fengmian_layout);
        camera_layout = (LinearLayout) view.findViewById(R.id.camera_layout);
        select_image = (ImageView) view.findViewById(R.id.select_image);
        layout_Knowledge = (LinearLayout) view.findViewById(R.id.layout_Knowledge);
        layout_selecte_knowledge = (LinearLayout) view.findViewById(R.id.layout_selecte_knowledge);
        knowledgeName = (TextView) view.findViewById(R.id.knowledgeName);
        add_fengmian_layout.setOnClickListener(this);
        layout_Knowledge.setOnClickListener(this);
        edit_name = (EditText) view.findViewById(R.id.edit_name);
        openRecord.setOnClickListener(this);
        camera_layout.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        requestPermission();


    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return ResUtils.getString(R.string.recording_micro_course);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestPermission() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both picker launches use request code 0, so only the result code is checked; the first
        // photo is taken because the picker is opened with key_max 1.
        if (resultCode == Activity.RESULT_OK) {
            List<PhotoModel> photos = (List<PhotoModel>) data.getSerializableExtra("photos");
            PhotoModel photo = photos.get(0);
            String path = photo.getOriginalPath();
            // Screen width and height serve as the minimum target size for the decoded bitmap.
            Bitmap bitmap = decodeSampledBitmap(path, getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            savePictureToHandout(bitmap);
        }

    }

    /**
     * Decodes in two passes: bounds only, then pixels with a power-of-two sample size that keeps
     * both sides at or above the requested size. Example: a 4000x3000 file with a 1000x700 request
     * goes 1→2→4; 8 would give 500 wide, so it stops at 4 and decodes 1000x750.
     */
    private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles only while both halved dimensions still meet the request, so a 4000x3000 photo
        // against a 1080x1920 screen stays at 1 (1500 < 1920).
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public boolean back() {
        return super.back();

    }

    @Override
    public void onClick(View v) {
        // Checks run in order: cover, title, knowledge point, OS version. The first failure shows
        // its toast and nothing is sent.
        if (v == openRecord) {
            // A visible add-cover layout means no cover has been uploaded yet.
            if (add_fengmian_layout.getVisibility() == View.VISIBLE) {
                ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.please_select_the_micro_class_cover));
            } else {
                String name = edit_name.getText().toString();
                // Only an exactly empty title is rejected; a title of spaces passes.
                if ("".equals(name)) {
                    ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.input_recording_of_micro_class_title));

                } else {
                    // GONE here means onSelect has not run yet, so no knowledge point was chosen.
                    if (layout_selecte_knowledge.getVisibility() == View.GONE) {
                        ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.please_select_knowledge_points));
                    } else {
                        String releaseVersion = android.os.Build.VERSION.RELEASE; // Android系统版本号
                        // 主版本号
                        String substring = releaseVersion.split("\\.")[0];
                        int integer = Integer.parseInt(substring);
                        Log.d("xgw2", "int" + integer);
                        if (integer < 5) {
                            ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.record_is_not_supported));
                        } else {
                            // Sends the user's ident and the material JSON, with a loading dialog
                            // shown from start until either response or error.
                            WebService.getInsance(getActivity()).pepareCreateVideoWeike(new ObjectRequest<Long, QXResponse<Long>>() {
                                @Override
                                public void onRequestStart() {
                                    super.onRequestStart();
                                    showLoadingDialog();
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    super.onErrorResponse(error);
                                    dismissLoadingDialog();
                                    ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                }

                                @Override
                                public void onResponse(QXResponse<Long> response) {
                                    super.onResponse(response);
                                    dismissLoadingDialog();
                                    // The live URL is read as a named field of the response
                                    // object, not as its Long payload.
                                    String liveUrl = response.getObject("liveUrl", String.class);

                                    // Starts the service bound to the "recordScreen" action with
                                    // start=true and the URL as "mid", then closes this fragment.
                                    Intent intent = new Intent("recordScreen");
                                    intent.putExtra("start", true);
                                    intent.putExtra("mid", "" + liveUrl);
                                    getActivity().startService(intent);
                                    finish();

                                }
                            }, App.getInstance(getActivity()).getIdent(), buildMaterial());
                        }
                    }
                }

            }


        } else if (v == add_fengmian_layout) {//添加封面
            // Opens the photo picker limited to one image, with request code 0.
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1); // 设置最多选取数，默认为1，即单选
            startActivityForResult(intent, 0);
        } else if (v == camera_layout) {
            // Same picker as the add-cover area; camera_layout is shown once a cover is displayed,
            // so this path replaces an existing cover.
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1); // 设置最多选取数，默认为1，即单选
            startActivityForResult(intent, 0);
        } else if (v == layout_Knowledge) {
            // When a point is picked, the picker closes itself, pointId is stored and the selected
            // row becomes visible with the point's description, which is what the record check
            // looks for.
            final NewKnowledgePointFragment knowledgeFragment = new NewKnowledgePointFragment(false);
            knowledgeFragment.setOnSelectListener(new NewKnowledgePointFragment.onSelectListener() {
                @SuppressLint("WrongConstant")
                @Override
                public void onSelect(KnowledgePoint point) {

                    knowledgeFragment.finish();
                    pointId = point.getId();
                    layout_selecte_knowledge.setVisibility(View.VISIBLE);
                    knowledgeName.setText(point.getDescription());
                }
            });
            startFragment(knowledgeFragment);
        }


    }

    /**
     * Does nothing for a null bitmap. Otherwise the bitmap is compressed into upload params in
     * doInBackground, and the multipart POST is sent from onPostExecute.
     */
    private void savePictureToHandout(final Bitmap bitmap) {
        if (bitmap != null) {
            new ExAsyncTask<RequestParams>() {
                @Override
                public void onPreExecute() {
                    //上传封面图片
                    showLoadingDialog();

                }

                @Override
                public RequestParams doInBackground() {
                    RequestParams requestParams = new RequestParams();
                    try {
                        // API 14 and up sends WEBP at quality 10; older versions use the
                        // two-argument overload with 50 and a .jpg name. The same fixed file name
                        // also goes in fileFileName.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            InputStream inputStream = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 10);
                            // available() on the stream is passed as the part length.
                            requestParams.addBodyParameter("file", inputStream, inputStream.available(), "123.webp");
                            requestParams.addBodyParameter("fileFileName", "123.webp");
                        } else {
                            InputStream inputStream = ImageUtils.bitmap2InputStream(bitmap, 50);
                            requestParams.addBodyParameter("file", inputStream, inputStream.available(), "123.jpg");
                            requestParams.addBodyParameter("fileFileName", "123.jpg");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return requestParams;
                }

                @Override
                public void onPostExecute(RequestParams requestParams) {

                    HttpUtils httpUtils = new HttpUtils();
                    // The callback ends the loading dialog on both outcomes; on failure the cover
                    // state is left unchanged.
                    httpUtils.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(msg);

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> res) {
                            // The server's plain-text response is kept as the cover path and also
                            // used as the image source to display.
                            path = res.result;

                            //上传成功后 显示封面
                            dismissLoadingDialog();
                            App.getInstance(getActivity()).getBitmapUtils().display(select_image, res.result);
                            // Hiding the add-cover layout marks the cover as done for onClick, and
                            // showing camera_layout offers a way to replace it.
                            add_fengmian_layout.setVisibility(View.GONE);
                            camera_layout.setVisibility(View.VISIBLE);

                        }
                    });
                }
            }.execute();

        }
    }

    /**
     * Rebuilds the material field on each call from the current path, title and pointId, marks it
     * as the micro-course attachment type with valid 0, and returns it serialized by fastjson.
     */
    private String buildMaterial() {
        material = new Material();
        material.setCover(path);
        material.setName(edit_name.getText().toString());

        material.setType(Material.TYPE_ATTACHEMENT_WEIKE);
        material.setPointId(pointId);
        material.setUserId(UiUtils.getContext().getLoginUsers().getColUid());
        material.setValid(0);
        String json = JSON.toJSONString(material);
        UiUtils.log("0 json " + json + "...");
        return json;
    }
}
