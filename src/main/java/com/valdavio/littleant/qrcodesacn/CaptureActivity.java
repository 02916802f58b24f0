package com.valdavio.littleant.qrcodesacn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：相机预览中识别二维码，识别到后以结果码 100、extra "result"（二维码文字）返回。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";
    private static final int RESULT_SCAN = 100;

    private SurfaceHolder mHolder;
    private boolean mHasSurface;
    private Camera mCamera;
    private HandlerThread mDecodeThread;
    private Handler mDecodeHandler;
    private final Handler mMainHandler = new Handler();
    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(new ViewfinderView(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = (int) (80 * getResources().getDisplayMetrics().density);
        root.addView(hint, hintParams);
        setContentView(root);

        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDecodeThread = new HandlerThread("qr-decode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper());
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
        mDecodeThread.quit();
        mDecodeThread = null;
        mDecodeHandler = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mHasSurface) {
            mHasSurface = true;
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Parameters params = mCamera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            requestFrame();
        } catch (Exception e) {
            Log.e(TAG, "openCamera", e);
            closeCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void requestFrame() {
        if (mCamera != null && !mDone) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (data == null || mDecodeHandler == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecodeHandler.post(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    /**
     * Runs on the decode thread. A frame without a readable code asks for the next frame.
     */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
            text = result.getText();
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            mReader.reset();
        }
        final String found = text;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (found != null) {
                    deliver(found);
                } else {
                    requestFrame();
                }
            }
        });
    }

    private void deliver(String text) {
        if (mDone) {
            return;
        }
        mDone = true;
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_SCAN, data);
        finish();
    }

    /**
     * Dims the preview outside a centred square and marks the square's corners.
     */
    private static class ViewfinderView extends View {
        private final Paint mMaskPaint = new Paint();
        private final Paint mCornerPaint = new Paint();
        private final Rect mFrame = new Rect();

        ViewfinderView(Context context) {
            super(context);
            mMaskPaint.setColor(Color.argb(0x60, 0, 0, 0));
            mCornerPaint.setColor(Color.rgb(47, 175, 233));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            int side = Math.min(width, height) * 2 / 3;
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            mFrame.set(left, top, left + side, top + side);
            canvas.drawRect(0, 0, width, mFrame.top, mMaskPaint);
            canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
            canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mMaskPaint);
            canvas.drawRect(0, mFrame.bottom, width, height, mMaskPaint);
            int len = side / 10;
            int thick = Math.max(4, side / 80);
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + len, mFrame.top + thick, mCornerPaint);
            canvas.drawRect(mFrame.left, mFrame.top, mFrame.left + thick, mFrame.top + len, mCornerPaint);
            canvas.drawRect(mFrame.right - len, mFrame.top, mFrame.right, mFrame.top + thick, mCornerPaint);
            canvas.drawRect(mFrame.right - thick, mFrame.top, mFrame.right, mFrame.top + len, mCornerPaint);
            canvas.drawRect(mFrame.left, mFrame.bottom - thick, mFrame.left + len, mFrame.bottom, mCornerPaint);
            canvas.drawRect(mFrame.left, mFrame.bottom - len, mFrame.left + thick, mFrame.bottom, mCornerPaint);
            canvas.drawRect(mFrame.right - len, mFrame.bottom - thick, mFrame.right, mFrame.bottom, mCornerPaint);
            canvas.drawRect(mFrame.right - thick, mFrame.bottom - len, mFrame.right, mFrame.bottom, mCornerPaint);
        }
    }
}
