/*
 * Shows a full-screen camera preview for locating the red-envelope item described by redInfo, and
 * checks captured frames by uploading them and asking the server over a websocket whether they
 * match. When SensorManagerHelper fires its take-photo callback, one preview frame is converted
 * from NV21 to a Bitmap off the main thread, rotated in portrait, and posted over HTTP; the upload
 * response is then sent through MsgConnection as an "ar_image_compare" message. The reply arrives
 * in onMessage, where the first similar result stops the sensor and camera and shows a popup
 * leading to a subject fragment, whose result opens a success or failure popup. The camera opens
 * in surfaceCreated and is released in surfaceDestroyed, onDestroy or on a match; the websocket
 * listener is added in onActivityPrepared and removed in onDestroy.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ARRedEnvelopesInfo;
import com.valdavio.littleant.modle.SensorManagerHelper;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * One instance serves as the back-button click target, the touch target for the clue button and
 * the websocket listener for compare replies; onPictureTaken stays empty because frames come from
 * preview callbacks rather than takePicture.
 */
public class FindRedBagItemFragment extends BaseFragment implements Camera.PictureCallback, View.OnClickListener, View.OnTouchListener, OnWSListener {
    /**
     * Opened in surfaceCreated only while null and set back to null at every release, so a null
     * check here means "no open camera".
     */
    android.hardware.Camera camera;
    /**
     * Holds the parameters that initCamera last read, changed and applied.
     */
    Camera.Parameters parameters;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Bitmap bitmap;

    private ImageView back, image_circle, xiansuoImage, anzhuXianSuo;
    private LinearLayout xiansuo, anzhuXianSuoLayout;
    private TextView liuyan;
    private Animation animation;
    /**
     * Supplied at construction; its id, clue, subject and red-envelope data feed the title, the
     * clue image, the compare message and the popups.
     */
    private ARRedEnvelopesInfo redInfo;
    /**
     * Recreated on each surfaceCreated after the previous one is stopped, and stopped and nulled
     * on a match or in onDestroy.
     */
    SensorManagerHelper sensorManagerHelper;

    public FindRedBagItemFragment(ARRedEnvelopesInfo redInfo) {
        this.redInfo = redInfo;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Caches the views used later; the touch listener on anzhuXianSuo shows the xiansuo layout
        // only while it is held down.
        View rootView = inflater.inflate(R.layout.find_red_bag_item_layout, container, false);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);
        back = (ImageView) rootView.findViewById(R.id.back);
        image_circle = (ImageView) rootView.findViewById(R.id.image_circle);
        xiansuoImage = (ImageView) rootView.findViewById(R.id.xiansuoImage);
        anzhuXianSuo = (ImageView) rootView.findViewById(R.id.anzhuXianSuo);
        xiansuo = (LinearLayout) rootView.findViewById(R.id.xiansuo);
        anzhuXianSuoLayout = (LinearLayout) rootView.findViewById(R.id.anzhuXianSuoLayout);
        liuyan = (TextView) rootView.findViewById(R.id.liuyan);
        anzhuXianSuo.setOnTouchListener(this);
        // Locks orientation and goes full-screen for the preview; onDestroy clears the full-screen
        // flag again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the holder is cached here; its callback is added in onActivityPrepared, so the
        // camera is not touched until the surface exists.
        surfaceHolder = surfaceView.getHolder();
        back.setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        Glide.with(getActivity()).load(R.drawable.icon_red_bag_circe).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image_circle);
        // Registers for websocket messages so onMessage receives the compare replies; onDestroy
        // removes the registration.
        MsgConnection.getInstance(getActivity()).addWSListener(this);

        // The title is shown only when redInfo and its red envelopes exist and the title is not
        // empty; a null title still passes, since "".equals(null) is false.
        if (redInfo != null && redInfo.getRedEnvelopes() != null && !"".equals(redInfo.getRedEnvelopes().getTittle())) {
            liuyan.setText(redInfo.getRedEnvelopes().getTittle());
        }
        // Loads the clue image URL into the view that becomes visible while the clue button is
        // pressed.
        if (redInfo != null && redInfo.getClue() != null && !"".equals(redInfo.getClue())) {
            Glide.with(getActivity()).load(redInfo.getClue()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(xiansuoImage);
        }
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.red_bag_circle);
        image_circle.startAnimation(animation);
        // Push-buffer type is what older platforms need for a camera preview surface; newer
        // platforms ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceView.setFocusable(true);

        // This callback drives the camera's lifecycle: open on create, orient and focus on change,
        // release on destroy.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing here lets the camera be reopened later; nulling it makes the next
                // surfaceCreated open a fresh one.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Stopping the previous helper keeps a single sensor listener active when the
                // surface is recreated.
                if (sensorManagerHelper != null) {
                    sensorManagerHelper.stop();
                }
                sensorManagerHelper = new SensorManagerHelper(getActivity());
                // Each trigger from the helper asks for one preview frame; once the camera is null
                // after a match or teardown, triggers do nothing.
                sensorManagerHelper.setOnTakePhotoListener(new SensorManagerHelper.OnTakePhotoListener() {
                    @TargetApi(Build.VERSION_CODES.ECLAIR)
                    @Override
                    public void onTakePhotoListener() {
                        if (camera != null) {
                            // A one-shot callback delivers only the next frame, so each trigger
                            // produces at most one upload.
                            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                                public void onPreviewFrame(final byte[] data, final Camera camera) {
                                    new ExAsyncTask<Bitmap>() {

                                        @Override
                                        public Bitmap doInBackground() {
                                            // Conversion and JPEG compression run in the
                                            // background; the returned Bitmap comes back to
                                            // onPostExecute.
                                            return decodeToBitMap(data, camera);
                                        }

                                        @Override
                                        public void onPostExecute(Bitmap bmp) {
                                            super.onPostExecute(bmp);
                                            // Null means the frame could not be decoded, so
                                            // nothing is uploaded for this trigger.
                                            if (bmp == null) {
                                                return;
                                            }
                                            Matrix matrix = new Matrix();
                                            // In portrait the camera frame is still landscape, so
                                            // it is turned 90 degrees to match the rotated
                                            // preview; for example, a 640x480 frame becomes
                                            // 480x640.
                                            if (!isScreenChange()) {
                                                matrix.setRotate(90);
                                            }
                                            Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                                            updateBitmap(bitmap);
                                        }
                                    }.execute();
                                }
                            });
                        }
                    }
                });

                //当SurfaceView被首次打开时打开摄像头
                if (camera == null) {
                    // Opens the first back-facing camera, then binds the surface before the
                    // preview starts, because startPreview needs a display target.
                    camera = Camera.open();
                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                        initCamera();
                        camera.startPreview();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Uses camera id 0 and the current display rotation to set the preview orientation
                // on every surface change.
                setCameraDisplayOrientation(getActivity(), 0, camera);
                // After a successful focus the parameters are reapplied and autofocus cancelled,
                // so the continuous-picture focus mode takes over again.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    //自动对焦
                    @TargetApi(Build.VERSION_CODES.ECLAIR)
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            initCamera();
                            camera.cancelAutoFocus();
                        }
                    }
                });
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public Bitmap decodeToBitMap(byte[] data, android.hardware.Camera _camera) {
        if (data == null || _camera == null) {
            return null;
        }
        // The size is read from the live parameters, so the byte layout must match the preview
        // size in effect when the frame was produced.
        android.hardware.Camera.Size size = _camera.getParameters().getPreviewSize();
        try {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
            if (image != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The crop rectangle spans the whole frame, so nothing is cut off before encoding.
                image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);

                Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                stream.close();
                return bmp;
            }
        } catch (Exception ex) {
        }
        // Reached when an exception was swallowed above.
        return null;
    }

    /**
     * Becomes true after the first similar reply, so later replies do not repeat the success
     * handling.
     */
    private boolean isFirst;


    /**
     * Works in two stages: the background step builds a multipart body from a JPEG of the bitmap,
     * then the main thread posts it with xUtils to App.UPLOAD_URL_NEW. A non-null response body is
     * forwarded as "target", together with arInfoId and clue, in an "ar_image_compare" websocket
     * message whose reply onMessage handles.
     */
    private void updateBitmap(final Bitmap bitmap) {
        new ExAsyncTask<RequestParams>() {
            @Override
            public RequestParams doInBackground() {
                RequestParams params = new RequestParams();
                try {
                    // The file part's length comes from available() on the stream ImageUtils
                    // returns.
                    InputStream in = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.JPEG, 200, 200);
                    params.addBodyParameter("file", in, in.available(), "123.jpg");
                    params.addBodyParameter("fileFileName", "123.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException erro, String s) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        // Only a non-null body is sent for comparison.
                        if (res.result != null) {
                            MessageProtocol jsonProtocol = new MessageProtocol("ar_image_compare");
                            jsonProtocol.put("arInfoId", redInfo.getId());
                            jsonProtocol.put("clue", redInfo.getClue());
                            jsonProtocol.put("target", res.result);
                            MsgConnection.getInstance(getActivity()).send(jsonProtocol);
                        }
                    }
                });
            }
        }.execute();

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void initCamera() {
        parameters = camera.getParameters();
        parameters.setPictureFormat(PixelFormat.JPEG);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);  //连续对焦
        setDispaly(parameters, camera);
        camera.setParameters(parameters);
        camera.startPreview();
        // Cancelling any pending autofocus leaves focusing to the continuous mode set above.
        camera.cancelAutoFocus();
    }

    //竖屏时将预览旋转90度
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void setDispaly(Camera.Parameters parameters, android.hardware.Camera camera) {
        // The SDK string is parsed to an int; 8 is the level where setDisplayOrientation exists.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            if (!isScreenChange()) {
                setDisplayOrientation(camera, 90);
            }
        } else {
            if (!isScreenChange()) {
                parameters.setRotation(90);
            }
        }

    }

    /**
     * Calls setDisplayOrientation by reflection so the call can still be compiled against and
     * loaded on platforms that lack it; any failure is logged and the preview stays unrotated.
     */
    private void setDisplayOrientation(android.hardware.Camera camera, int i) {
        Method downPolymorphic;
        try {
            downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", int.class);
            if (downPolymorphic != null) {
                downPolymorphic.invoke(camera, i);
            }
        } catch (Exception e) {
            Log.e("Came_e", "图像出错");
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // Front cameras are mirrored, so the angle is reversed; for example, orientation 270
            // with rotation 90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the value non-negative: orientation 0 with rotation 270 gives (0 -
            // 270 + 360) % 360 = 90.
            result = (info.orientation - degrees + 360) % 360;
        }
        // This overrides the orientation set by setDispaly; because a successful autofocus calls
        // initCamera again, whichever of the two runs last decides the preview angle.
        camera.setDisplayOrientation(result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManagerHelper != null) {
            sensorManagerHelper.stop();
            sensorManagerHelper = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
    }

    @Override
    public boolean isScreenChange() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    private PopupWindow popupWindow;

    /**
     * Does nothing when the window was never created or is already hidden.
     */
    public void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismissTrueWindow() {
        if (trueWindow != null && trueWindow.isShowing()) {
            trueWindow.dismiss();
        }
    }

    public void dismissFalseWindow() {
        if (falseWindow != null && falseWindow.isShowing()) {
            falseWindow.dismiss();
        }
    }

    /**
     * Builds the reward popup showing the creator and amount. Tapping zuotiText opens the subject
     * fragment, whose result picks the success or failure popup. Heights use integer math with the
     * multiplication first; for example, a 1200-pixel view gives 1200 * 10 / 12 = 1000 pixels.
     */
    public void showPopupWindow() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.arred_bag_popup_layout, null);

        TextView antNum = (TextView) popupView.findViewById(R.id.antNum);
        TextView userName = (TextView) popupView.findViewById(R.id.userName);
        ImageView userImage = (ImageView) popupView.findViewById(R.id.userImage);

        // Creator details and the amount are filled in only when both the red envelopes and their
        // cuser exist.
        if (redInfo.getRedEnvelopes() != null && redInfo.getRedEnvelopes().getCuser() != null) {
            App.getInstance(getActivity()).getBitmapUtils().display(userImage, redInfo.getRedEnvelopes().getCuser().getAvatar());
            userName.setText(redInfo.getRedEnvelopes().getCuser().getName());
            antNum.setText(redInfo.getRedEnvelopes().getAmount() + "蚁币");
        }

        TextView zuotiText = (TextView) popupView.findViewById(R.id.zuotiText);
        zuotiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                // Without a subject, tapping only dismisses the popup.
                if (redInfo.getSubject() != null) {
                    coverFragment(new RedBagSubjectDoingFragmentForChoiceType(redInfo.getId(), redInfo.getSubject(), true) {
                        @Override
                        protected void finishForResult(Bundle bundle) {
                            super.finishForResult(bundle);
                            // Reads the outcome and message the subject fragment returns under
                            // "isTrue" and "message".
                            boolean isTrue = bundle.getBoolean("isTrue");
                            String message = bundle.getString("message");
                            if (isTrue) {
                                showTrueWindow();
                            } else {
                                showFalseWindow(message);
                            }
                        }

                        @Override
                        public boolean back() {
                            FindRedBagItemFragment.this.finish();
                            finish();
                            return true;
                        }
                    });
                }
            }
        });
        // Phones in portrait get the full view height; phones in landscape and all tablets get
        // ten-twelfths of it.
        if (!App.isTablet(getActivity())) {
            if (!isScreenChange()) {
                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 10);
            } else {
                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            }
        } else {
            if (!isScreenChange()) {
                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            } else {
                popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            }
        }
        // A non-focusable popup leaves key events with the activity, where back() dismisses it.
        popupWindow.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.pop_anim_style);
        // 居中显示
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // 设置背景色
        setWindowAlpha(0.1f);
        // Undoes the 0.1 window alpha set when the popup was shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    private PopupWindow trueWindow;

    /**
     * Shows the success popup with the amount; tapping wancheng dismisses it and finishes this
     * fragment. It is sized the same way as the reward popup.
     */
    public void showTrueWindow() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.arred_bag_popup_true_layout, null);

        TextView antNum = (TextView) popupView.findViewById(R.id.antNum);

        TextView wancheng = (TextView) popupView.findViewById(R.id.wancheng);
        wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTrueWindow();
                finish();
            }
        });

        // The amount is shown only when red-envelope data exists.
        if (redInfo.getRedEnvelopes() != null) {
            antNum.setText(redInfo.getRedEnvelopes().getAmount() + "个蚁币");
        }
        if (!App.isTablet(getActivity())) {
            if (!isScreenChange()) {
                trueWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 10);
            } else {
                trueWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            }
        } else {
            if (!isScreenChange()) {
                trueWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            } else {
                trueWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            }
        }
        trueWindow.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        trueWindow.setBackgroundDrawable(dw);
        trueWindow.setAnimationStyle(R.style.pop_anim_style);
        // 居中显示
        trueWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // 设置背景色
        setWindowAlpha(0.1f);
        // Restores full window alpha once the popup closes, however it was dismissed.
        trueWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    private PopupWindow falseWindow;

    /**
     * Shows the failure popup with the returned message, unless that message is empty; tapping
     * wancheng dismisses it and finishes this fragment.
     */
    public void showFalseWindow(String message) {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.arred_bag_popup_false_layout, null);

        TextView wancheng = (TextView) popupView.findViewById(R.id.wancheng);
        TextView tishi = (TextView) popupView.findViewById(R.id.tishi);
        if (!"".equals(message)) {
            tishi.setText(message);
        }
        wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFalseWindow();
                finish();
            }
        });
        if (!App.isTablet(getActivity())) {
            if (!isScreenChange()) {
                falseWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 10);
            } else {
                falseWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            }
        } else {
            if (!isScreenChange()) {
                falseWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            } else {
                falseWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, getView().getHeight() * 10 / 12);
            }
        }
        falseWindow.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        falseWindow.setBackgroundDrawable(dw);
        falseWindow.setAnimationStyle(R.style.pop_anim_style);
        // 居中显示
        falseWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // 设置背景色
        setWindowAlpha(0.1f);
        // Restores full window alpha once the failure popup closes.
        falseWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xiansuo.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                xiansuo.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_CANCEL:
                xiansuo.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean back() {
        dismissPopupWindow();
        dismissFalseWindow();
        dismissTrueWindow();
        return super.back();
    }

    @Override
    public void onConnect(boolean isReconnect) {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onWarn(String warn) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        if (protocol.getCommand().equals("ar_image_compare")) {
            boolean similar = (Boolean) (protocol.get("similar"));
            if (similar) {
                // Acts only on the first similar reply, even if more arrive from frames still in
                // flight.
                if (!isFirst) {
                    ToastUtils.getInstance(getActivity()).show("成功");
                    // Stopping the sensor ends further capture triggers.
                    if (sensorManagerHelper != null) {
                        sensorManagerHelper.stop();
                        sensorManagerHelper = null;
                    }
                    if (camera != null) {
                        // Nulling the camera stops new frame requests and makes surfaceDestroyed
                        // and onDestroy skip a second release.
                        camera.release();
                        camera = null;
                    }
                    showPopupWindow();
                    // Clears the searching indicators so only the popup remains on the preview.
                    image_circle.clearAnimation();
                    xiansuo.setVisibility(View.GONE);
                    anzhuXianSuoLayout.setVisibility(View.GONE);
                    image_circle.setVisibility(View.GONE);
                    isFirst = true;
                }
            }
        }
    }
}
