/*
 * Shows a text explanation and a grid of up to nine images for a knowledge item, and lets a
 * teacher edit both. The starting text and a comma-separated list of image paths come in through
 * the constructor. Teachers ("TEAC") get an editable field, an upload area and a right-hand
 * action-bar button; students ("STUD") can only view. Picked photos are re-encoded on a background
 * task and sent in one multipart POST, and the comma-separated paths the server returns are added
 * to the grid adapter. Saving joins the adapter's paths with commas and hands them back with the
 * text in a Bundle through finishForResult.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.base.ExImageSlideActivity;
import com.valdavio.littleant.ItemData;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.WrapContentGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KnowledgeResolveFragment extends BaseFragment implements android.view.View.OnClickListener {
    private EditText content;
    private LinearLayout ll_upload;
    private WrapContentGridView grid;
    private SelectDataAdapter mAdapter;
    /**
     * Read once when the fragment object is built. Every role check below calls getColUtype() on
     * it, so it must hold a logged-in user.
     */
    private Users user = App.getInstance(App.getContext()).getLoginUsers();
    /**
     * Comma-separated image paths from the constructor; they are split into grid items in
     * onActivityPrepared.
     */
    private String path;
    private String resolve;

    public KnowledgeResolveFragment() {
        super();
    }

    public KnowledgeResolveFragment(String resolve, String path) {
        super();
        this.resolve = resolve;
        this.path = path;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // The layout is inflated without a parent. Clicks on the upload area go to this fragment's
        // onClick.
        View view = View.inflate(getActivity(), R.layout.knowledge_reslove_layout, null);
        ll_upload = (LinearLayout) view.findViewById(R.id.ll_upload);
        grid = (WrapContentGridView) view.findViewById(R.id.grid);
        content = (EditText) view.findViewById(R.id.et);
        ll_upload.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Teachers may edit and upload; students only view
        if (user.getColUtype().equals("TEAC")) {
            ll_upload.setVisibility(View.VISIBLE);
            setRightText("保存");
            content.setEnabled(true);
            getRightText().setOnClickListener(this);
        } else if (user.getColUtype().equals("STUD")) {
            ll_upload.setVisibility(View.GONE);
            content.setEnabled(false);
        }
        // The adapter is created only here, after the views exist. upLoadImage returns early while
        // it is still null.
        mAdapter = new SelectDataAdapter();
        grid.setAdapter(mAdapter);
        setTitle("解析");
        if (resolve != null && !"".equals(resolve)) {
            content.setText(resolve);
        } else {
            // A student with no explanation text gets no text field at all, only the images.
            if (user.getColUtype().equals("STUD")) content.setVisibility(View.GONE);
        }
        if (path != null && !"".equals(path)) {
            // Each comma-separated entry becomes one grid item. For example, "a.jpg,b.jpg" adds
            // two ItemData. Empty entries between commas are added as they are.
            String[] split = path.split(",");
            for (int i = 0; i < split.length; i++) {
                mAdapter.add(new ItemData(split[i]));
            }
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Compares view identity. The right-hand text only gets this listener for teachers, so
        // students can never reach saveData.
        if (v == ll_upload) {
            enterImageSelect();
        } else if (v == getRightText()) {
            saveData();
        }
    }

    /**
     * Refuses to save only when the trimmed text is empty and there are no images. Otherwise it
     * joins the image paths in adapter order with no trailing comma: items a, b and c give
     * "a,b,c", and no images give "". The result is returned under the keys "path" and "text".
     */
    private void saveData() {

        String value = content.getText().toString().trim();
        int size = mAdapter.getDatas().size();
        if (value.equals("") && size == 0) {
            ToastUtils.getInstance(App.getContext()).show("还未设置解析");
            return;
        }
        List<ItemData> datas = mAdapter.getDatas();
        final StringBuffer path = new StringBuffer();
        for (int i = 0; i < datas.size(); i++) {
            if (i == 0) {
                path.append(datas.get(i).getPath());
            } else {
                path.append("," + datas.get(i).getPath());
            }
        }
        String image = path.toString();
        Bundle bundle = new Bundle();
        bundle.putString("path", image);
        bundle.putString("text", value);
        finishForResult(bundle);

    }

    private void enterImageSelect() {
        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
        // "key_max" caps how many photos the picker allows. Request code 0 is not checked in
        // onActivityResult.
        intent.putExtra("key_max", 9);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and the "photos" extra is cast straight to
        // ArrayList<PhotoModel>. The count check runs before the upload, so every picked photo is
        // still uploaded. With 7 images shown and 5 picked, all 5 are sent, but onSuccess stops
        // adding at 9, so only 2 are kept.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            if (mAdapter.getCount() < 9) {
                if (photos != null && photos.size() > 0) {
                    List<PhotoModel> listPtah = photos;
                    upLoadImage(listPtah);
                }
            } else {
                ToastUtils.getInstance(App.getContext()).show("图片不能超过9张!");
            }

        }

    }


    private void upLoadImage(final List<PhotoModel> listPtah) {
        if (mAdapter == null)
            return;
        if (mAdapter.getDatas().size() == 9) {
            EXToastUtils.getInstance(App.getContext()).show("图片不能超过9张");
        } else {
            // The loading dialog shown here is dismissed in both onFailure and onSuccess of the
            // HTTP callback.
            showLoadingDialog();
            ExAsyncTask<OrderRequestParams> task = new ExAsyncTask<OrderRequestParams>() {
                @Override
                public OrderRequestParams doInBackground() {
                    // Builds one request holding every photo as indexed parts: file0 with
                    // fileFileName0, file1 with fileFileName1, and so on. Decoding and compressing
                    // run off the main thread for this reason.
                    OrderRequestParams params = new OrderRequestParams();
                    for (int i = 0; i < listPtah.size(); i++) {
                        String selectPath = listPtah.get(i).getOriginalPath();
                        InputStream in = null;
                        // On API 14 and up, each image is decoded within 1800x1800 and encoded as
                        // WEBP at quality 10. Older devices use 600x600 and the default conversion
                        // with a ".jpg" name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            Bitmap bitmap = ImageUtils.parseBitmap(selectPath,
                                    1800, 1800);
                            in = ImageUtils.bitmap2InputStream(bitmap,
                                    Bitmap.CompressFormat.WEBP, 10);
                            try {
                                // The part length is taken from in.available(). If that throws,
                                // the stack trace is printed, the file part is skipped, and its
                                // file-name part is still added.
                                params.addBodyParameter("file" + i, in,
                                        in.available(), "123.webp");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            params.addBodyParameter("fileFileName" + i,
                                    "123.webp");
                        } else {
                            Bitmap bitmap = ImageUtils.parseBitmap(selectPath,
                                    600, 600);
                            in = ImageUtils.bitmap2InputStream(bitmap);
                            try {
                                params.addBodyParameter("file" + i, in,
                                        in.available(), "123.jpg");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            params.addBodyParameter("fileFileName" + i,
                                    "123.jpg");
                        }
                    }
                    return params;
                }

                @Override
                public void onPostExecute(OrderRequestParams params) {
                    // Runs on the main thread after the parameters are built, then sends them as
                    // one POST to App.UPLOAD_URL_NEW.
                    HttpUtils http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params,
                            new RequestCallBack<String>() {

                                @Override
                                public void onLoading(long total, long current,
                                                      boolean isUploading) {
                                }

                                @Override
                                public void onFailure(HttpException erro,
                                                      String smg) {
                                    dismissLoadingDialog();
                                    EXToastUtils
                                            .getInstance(getActivity())
                                            .show("上传图片出错");
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> res) {

                                    dismissLoadingDialog();
                                    // The response body is split on commas, one stored path per
                                    // uploaded image. Paths are added in order until the adapter
                                    // holds 9, and the rest are dropped.
                                    String[] pathArray = res.result
                                            .split(",");
                                    int pathLength = pathArray.length;
                                    if (pathArray != null && pathLength > 0) {
                                        for (int i = 0; i < pathLength; i++) {
                                            if (mAdapter.getCount() != 9) {
                                                mAdapter.add(new ItemData(
                                                        pathArray[i]));
                                                if (mAdapter.getCount() == 9)
                                                    break;
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            });
                }

            };
            task.execute();
        }
    }

    /**
     * Grid adapter for the images. The cancel icon removes an item, and tapping the image opens
     * the slide viewer on it.
     */
    public class SelectDataAdapter extends EXBaseAdapter<ItemData> {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_select_image_item_layout,
                        parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);

                holder.cancel = (ImageView) convertView.findViewById(R.id.image_cancel);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The listener is set again on every bind, because a recycled row can show a different
            // position each time.
            holder.cancel.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(getItem(position));
                }
            });
            populateImage(holder, getItem(position));
            // Students never see the remove icon. For teachers, a recycled row keeps the
            // visibility it had.
            if (user.getColUtype().equals("STUD")) {
                holder.cancel.setVisibility(View.GONE);
            } else if (user.getColUtype().equals("STUD")) {
                holder.cancel.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        private void populateImage(ViewHolder holder, final ItemData data) {
            // Loads the image at the item's path into the cell through the app's shared
            // BitmapUtils.
            App.getInstance(getActivity()).getBitmapUtils().display(holder.image, data.getPath());
            holder.image.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ExImageSlideActivity.class);
                    ArrayList<String> datas = new ArrayList<String>();
                    // Only paths that App.isImageType accepts go to the viewer. "currentData"
                    // marks the tapped path so the viewer can start from it.
                    for (ItemData data : getDatas()) {
                        if (App.isImageType(data.getPath()))
                            datas.add(data.getPath());
                    }
                    intent.putExtra("datas", datas);
                    intent.putExtra("currentData", data.getPath());
                    startActivity(intent);

                }
            });
        }

        private class ViewHolder {
            public ImageView image;
            public ImageView cancel;
        }

    }

}
