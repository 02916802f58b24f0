package com.photoselector.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.R;
import com.photoselector.model.PhotoModel;
import com.photoselector.util.ExImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：列出设备上的图片（最新的在前），最多选 key_max 张（默认 1 张），key_is_can_camera 为 true（默认）时
 * 第一格可拍照。完成时以 extra "photos"（ArrayList&lt;PhotoModel&gt;）返回，结果码为 RESULT_OK，
 * 带 isShiJuan 打开时为 10。
 */
public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String KEY_MAX = "key_max";
    private static final String KEY_IS_CAN_CAMERA = "key_is_can_camera";
    private static final int REQUEST_CAMERA = 1;
    private static final int RESULT_SHIJUAN = 10;
    private static final int COLUMNS = 3;

    private int mMax;
    private boolean mCanCamera;
    private boolean mIsShiJuan;
    private final List<String> mPhotos = new ArrayList<String>();
    private final ArrayList<String> mSelected = new ArrayList<String>();
    private PhotoAdapter mAdapter;
    private TextView mDone;
    private GridView mGridView;
    private int mItemSize;
    private Uri mCameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_selector_layout);
        Intent intent = getIntent();
        mMax = intent.getIntExtra(KEY_MAX, 1);
        mCanCamera = intent.getBooleanExtra(KEY_IS_CAN_CAMERA, true);
        mIsShiJuan = intent.getBooleanExtra("isShiJuan", false);
        if (savedInstanceState != null) {
            mCameraUri = savedInstanceState.getParcelable("camera_uri");
        }

        ((TextView) findViewById(R.id.photo_selector_title)).setText("选择图片");
        findViewById(R.id.photo_selector_back).setOnClickListener(this);
        mDone = (TextView) findViewById(R.id.photo_selector_done);
        mDone.setOnClickListener(this);
        updateDoneButton();

        float density = getResources().getDisplayMetrics().density;
        int spacing = (int) (2 * density);
        mItemSize = (getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS - 1)) / COLUMNS;
        mGridView = (GridView) findViewById(R.id.photo_selector_grid);
        mGridView.setNumColumns(COLUMNS);
        mGridView.setHorizontalSpacing(spacing);
        mGridView.setVerticalSpacing(spacing);
        mAdapter = new PhotoAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        loadPhotos();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", mCameraUri);
    }

    /**
     * Reads the image paths from MediaStore off the main thread.
     */
    private void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> photos = new ArrayList<String>();
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">?",
                        new String[]{"0"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null) {
                            photos.add(path);
                        }
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPhotos.clear();
                        mPhotos.addAll(photos);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void updateDoneButton() {
        mDone.setText("完成(" + mSelected.size() + "/" + mMax + ")");
        mDone.setEnabled(mSelected.size() > 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_selector_back) {
            finish();
        } else if (id == R.id.photo_selector_done) {
            finishWithResult();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCanCamera && position == 0) {
            openCamera();
            return;
        }
        String path = (String) mAdapter.getItem(position);
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMax) {
            Toast.makeText(this, "最多只能选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        ((ViewHolder) view.getTag()).check.setChecked(mSelected.contains(path));
        updateDoneButton();
    }

    /**
     * The picture is taken into a new MediaStore entry, so the camera app writes to a content uri.
     */
    private void openCamera() {
        if (mSelected.size() >= mMax) {
            Toast.makeText(this, "最多只能选择" + mMax + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // The camera is now in use by this picker; screens that run the face service check this.
        ExImageLoader.getInstance().setOpenCamera(true);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || mCameraUri == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            String path = null;
            Cursor cursor = getContentResolver().query(mCameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
            if (path != null) {
                mSelected.add(path);
                finishWithResult();
            }
        } else {
            // Nothing was taken: the empty entry is removed again.
            getContentResolver().delete(mCameraUri, null, null);
        }
        mCameraUri = null;
    }

    private void finishWithResult() {
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (String path : mSelected) {
            photos.add(new PhotoModel(path));
        }
        Intent data = new Intent();
        data.putExtra("photos", photos);
        setResult(mIsShiJuan ? RESULT_SHIJUAN : RESULT_OK, data);
        finish();
    }

    private static class ViewHolder {
        ImageView image;
        CheckBox check;
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotos.size() + (mCanCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return mCanCamera ? (position == 0 ? null : mPhotos.get(position - 1)) : mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_selector_item, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemSize));
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.photo_item_image);
                holder.check = (CheckBox) convertView.findViewById(R.id.photo_item_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = (String) getItem(position);
            if (path == null) {
                ExImageLoader.getInstance().cancelImageTask(holder.image);
                holder.image.setScaleType(ImageView.ScaleType.CENTER);
                holder.image.setImageResource(android.R.drawable.ic_menu_camera);
                holder.check.setVisibility(View.GONE);
            } else {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ExImageLoader.getInstance().displayImage(path, holder.image);
                holder.check.setVisibility(View.VISIBLE);
                holder.check.setChecked(mSelected.contains(path));
            }
            return convertView;
        }
    }
}
