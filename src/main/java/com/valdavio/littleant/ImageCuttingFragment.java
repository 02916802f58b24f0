/*
 * Lets the user pick one photo, rotate it, drag a rectangle over it and keep that region as a JPEG
 * whose path is handed back under the key pic_path. A picked photo comes back through
 * onActivityResult into the static sSelectedImagePath, and showSelectedImage loads it into
 * mPhotoView. While the type switch is on, the ExCutView overlay receives touches: onTouch records
 * the drag in screen coordinates and draws the rectangle while moving. On release, getBitmap crops
 * a snapshot of the whole window to that rectangle and writes it to test.jpg in the app save
 * folder. Tapping Save renames that file to a random UUID name and finishes with its path.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.widget.ExCutView;
import com.valdavio.littleant.widget.ImageCuttingPhotoView;
import com.valdavio.littleant.widget.SwitchButton;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 图片拍照，裁剪界面，最终的图片地址存于ResultBundle的pic_path中。
 *
 */
public class ImageCuttingFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * selectImage starts the picker with REQUEST_CODE_IMATE; a result for REQUEST_CODE_TAKE_PHOTO
     * reloads the stored path after a delay instead of reading the intent.
     */
    private static final int REQUEST_CODE_IMATE = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;

    private View mRootView;
    private ImageCuttingPhotoView  mPhotoView;
    private ImageView image2;
    private SwitchButton mTypeSwitch;

    private FrameLayout mCutContent;
    private ExCutView mCutView;
    /**
     * View-local coordinates of the drag, used only to draw the rectangle on mCutView.
     */
    private int mStartX;
    private int mStartY;
    private int mMoveX;
    private int mMoveY;
    /**
     * Y offset where the visible display frame starts; raw touch y values are stored minus this,
     * and it is added back when cropping the window snapshot.
     */
    private int mFrameTop;

    /**
     * Selection origin in screen coordinates less mFrameTop; after ACTION_UP it is the top-left
     * corner, and mWidth/mHeight hold the absolute size, all read by getBitmap.
     */
    private int mStartRowX;
    private int mStartRowY;
    private int mWidth;
    private int mHeight;
    private View mSelect;
    private View mRotate;

    /**
     * Last cropped region, also what getBitmap returns; set to null after a failed crop.
     */
    private Bitmap bitmap;

    /**
     * Static, so the chosen path outlives this fragment instance and onActivityPrepared can show
     * it again.
     */
    private static String sSelectedImagePath;

    private Handler handler=new Handler();
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        mRootView = inflater.inflate(R.layout.ex_image_cutting_layout, container, false);
        mPhotoView = (ImageCuttingPhotoView) mRootView.findViewById(R.id.image);
        image2 = (ImageView) mRootView.findViewById(R.id.image_preview);
        mTypeSwitch = (SwitchButton) mRootView.findViewById(R.id.type);
        mCutContent = (FrameLayout) mRootView.findViewById(R.id.cut_content);
        mSelect = mRootView.findViewById(R.id.select);
        mRotate = mRootView.findViewById(R.id.rotate);
        return mRootView;
    }

    /**
     * 顺时针旋转90度。
     */
    private void rotateImage() {
        // Only bitmap-backed drawables can be rotated; any other drawable type leaves the image as
        // it is.
        Drawable dr = mPhotoView.getDrawable();
        if (dr instanceof BitmapDrawable) {
            Bitmap bit = ((BitmapDrawable) dr).getBitmap();
            // Each tap builds a new bitmap turned 90 degrees from the current one, so four taps
            // return to the starting orientation.
            mPhotoView.setImageBitmap(
                    rotateBitmap(bit, 90));
        } else if (dr instanceof TransitionDrawable) {
            Drawable d = ((TransitionDrawable) dr).getDrawable(1);//1是转换之后的图片
            if (d instanceof BitmapDrawable) {
                Bitmap bit = ((BitmapDrawable) d).getBitmap();
                mPhotoView.setImageBitmap(
                        rotateBitmap(bit, 90));
            }
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onActivityPrepared(Bundle data) {
        setRightText("保存");
        getRightText().setOnClickListener(this);

        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mFrameTop = frame.top;
        mCutView = new ExCutView(getActivity());
        // Checking the switch attaches the overlay full-size with an empty rectangle and sets its
        // sign to false, which makes onTouch consume gestures; unchecking detaches it, sets the
        // sign to true and clears the preview.
        mTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCutContent.addView(mCutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mCutView.setSeat(0, 0, 0, 0);
                    mCutView.setSign(false);
                } else {
                    ViewGroup parent = (ViewGroup) mCutView.getParent();
                    parent.removeView(mCutView);
                    mCutView.setSign(true);
                    image2.setImageBitmap(null);
                }
                mCutView.postInvalidate();
            }
        });

        mRotate.setOnClickListener(this);
        mSelect.setOnClickListener(this);
        mCutView.setOnTouchListener(this);
        mCutContent.addView(mCutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));



        // Restores the previous selection when the fragment is recreated, since the path is kept
        // in a static field.
        if (sSelectedImagePath != null) {
            showSelectedImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector returns a serialized list of PhotoModel under photos; only the first entry
        // is used, matching key_max 1 in selectImage.
        if (requestCode == REQUEST_CODE_IMATE && resultCode == Activity.RESULT_OK) { //返回选中的图片
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            sSelectedImagePath = photos.get(0).getOriginalPath();
            showSelectedImage();
        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

            // Shows a loading indicator for a fixed 1500 ms, then loads whatever
            // sSelectedImagePath currently holds; if no file exists there, showSelectedImage
            // reports it.
            showLoading();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    showSelectedImage();
                }
            },1500);

        }
    }

    /**
     * Returns the input unchanged for 0 degrees or a null bitmap; otherwise createBitmap returns a
     * new filtered bitmap sized to the rotated bounds, so 400x300 becomes 300x400 at 90 degrees.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || null == bitmap) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Checks that the file exists before handing the path to the app's shared bitmap loader, which
     * fills mPhotoView.
     */
    private void showSelectedImage() {
        File f = new File(sSelectedImagePath);
        if (!f.exists()) {
            showMessageDialog("文件不存在");
        } else {
            App.getInstance(getActivity()).getBitmapUtils().display(mPhotoView, sSelectedImagePath);

        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "截取可用内容";
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down records the start twice: raw screen coordinates (y less mFrameTop) for cropping,
        // and view-local coordinates for drawing; the size is reset to zero so getBitmap has
        // nothing to crop until release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartRowX = (int) event.getRawX();
            mStartRowY = (int) event.getRawY() - mFrameTop;

            mStartX = (int) event.getX();
            mStartY = (int) event.getY();
            mWidth = 0;
            mHeight = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Move only redraws the rectangle from the down point to the current point; nothing is
            // cropped before release.
            mMoveX = (int) event.getX();
            mMoveY = (int) event.getY();
            mCutView.setSeat(mStartX, mStartY, mMoveX, mMoveY);
            mCutView.postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Release measures the absolute size in screen space, then moves the start to the
            // smaller x and y so it becomes the top-left corner whichever way the user dragged.
            // Example: down at raw (100, 300) with mFrameTop 50 stores start (100, 250); up at
            // (60, 500) gives width 40, height 200 and start (60, 250).
            mWidth = Math.abs((int) event.getRawX() - mStartRowX);
            mHeight = Math.abs((int) event.getRawY() - mFrameTop - mStartRowY);
            // Drags of 10 px or less on either axis make no crop, which also keeps mWidth - 10 and
            // mHeight - 10 in getBitmap positive.
            if (mWidth <= 10 || mHeight <= 10) return false;//防止误触
            if (event.getRawX() < mStartRowX) {
                mStartRowX = (int) event.getRawX();
            }
            if ((int) event.getRawY() - mFrameTop < mStartRowY) {
                mStartRowY = (int) event.getRawY() - mFrameTop;
            }

            image2.setImageBitmap(getBitmap(getActivity()));
        }
        // The gesture is consumed only while the overlay's sign is false, that is, while the
        // switch is on.
        return !mCutView.isSign();
    }

    /**
     * Snapshots the whole decor view through its drawing cache. The crop adds mFrameTop back to y
     * because the snapshot starts at the window top, and trims 5 px from each side: start (60,
     * 250), mFrameTop 50 and size 40x200 give a crop at x 65, y 305, 30x190.
     */
    private Bitmap getBitmap(Activity activity) {
        Bitmap bitmap = null;
        if (mWidth > 0 && mHeight > 0) {
            View view = activity.getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            FileOutputStream fout = null;
            try {
                view.buildDrawingCache();
                this.bitmap = view.getDrawingCache();
                //截取出需要的图片
                this.bitmap = Bitmap.createBitmap(this.bitmap, mStartRowX + 5, // 5只是为了去掉边框,微小的选区误差
                        mStartRowY + mFrameTop + 5, mWidth - 10, mHeight - 10);
                File pic = new File(App.getSaveFolder(), "test.jpg");
                fout = new FileOutputStream(pic);
                this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            } catch (Exception e) {
                // A rectangle reaching past the snapshot edges makes createBitmap throw; the field
                // is then cleared and any earlier test.jpg deleted, so Save cannot pick up an old
                // crop.
                e.printStackTrace();
                this.bitmap = null;
                new File(App.getSaveFolder(), "test.jpg").delete();
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {

                    }
                }
                // Disabling the cache releases it, so the next call builds a fresh snapshot.
                view.setDrawingCacheEnabled(false);
            }
            bitmap = this.bitmap;
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Save moves test.jpg to a unique name, so later crops do not overwrite it, and returns
        // that absolute path under pic_path.
        if (v == getRightText()) {
            File f = new File(App.getSaveFolder(), "test.jpg");
            File nf = new File(App.getSaveFolder(), UUID.randomUUID().toString() + ".jpg");
            f.renameTo(nf);

            Bundle bundle = new Bundle();
            bundle.putString("pic_path", nf.getAbsolutePath());
            finishForResult(bundle);
        } else if (v == mSelect) {
            selectImage();
        } else if (v == mRotate) {
            rotateImage();
        }
    }

    private void selectImage() {
        // For a user whose type is STUD, the face upload service and its timer are stopped before
        // the picker opens.
        if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")) {
            FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());//拍照前关闭学生表情上传
            FaceSendUtils.getInstance(getActivity()).stopFaceSendTimer();//关闭表情上传的定时器
        }
        Intent i = new Intent(getActivity(),PhotoSelectorActivity.class);
        i.putExtra("key_max",1);
        startActivityForResult(i,REQUEST_CODE_IMATE);
    }

}
