/*
 * Composes and sends a "biu": up to 200 characters of text and an optional single image, sent to a
 * list of recipients in one of two modes. The recipients are held in usersList. They come from an
 * optional source Message (the read-users of a group, fetched from the server, or the peer of a
 * one-to-one chat) or from the add and remove screens. refreshData mirrors usersList into a grid
 * of at most six avatars. A chosen image is uploaded right away, and the server's reply replaces
 * biuImagePath with the stored address. submit then calls createBiu, or createMessageBiu when a
 * source message exists.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Contact;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.TextBrowUtils;
import com.keyboard.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.utils.ExUploadImageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CreatePromptBiuFragment extends BaseFragment implements View.OnClickListener {
    private EditText biuEditText;
    private ImageView image_biu, image_cancel;
    private ImageView selectImage;
    private LinearLayout biuLayout, gridLayout;
    private FrameLayout addLayout, cutLayout, cancelLayout, selectLayout;
    private GridView gridView;
    private TextView userNum, appMode, messageMode;
    private SelectContactsFragment selectUserFragment;
    /**
     * Full recipient list. The grid adapter shows only its first six entries, and submit joins
     * every entry's uid.
     */
    private List<Users> usersList = new ArrayList<Users>();
    private UserGridAdapter mAdapter;
    /**
     * Selects the mode sent to the server: true sends "0", false sends "1". The two mode labels
     * are recoloured to match.
     */
    private boolean isAppMode = true;
    /**
     * An empty string means no image. It holds a local path until an upload succeeds, then the
     * response body returned by the upload.
     */
    private String biuImagePath = "";
    private Message message;

    public CreatePromptBiuFragment() {
    }

    /**
     * The message is also stored in the arguments so that onCreate can read it back when the
     * fragment is recreated through the no-argument constructor.
     */
    public CreatePromptBiuFragment(Message message) {
        this.message = message;
        Bundle args = new Bundle();
        args.putSerializable("message", message);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = (Message) getArguments().getSerializable("message");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.create_prompt_layout, container, false);
        biuEditText = (EditText) view.findViewById(R.id.biuEditText);
        image_biu = (ImageView) view.findViewById(R.id.image_biu);
        image_cancel = (ImageView) view.findViewById(R.id.image_cancel);
        selectImage = (ImageView) view.findViewById(R.id.selectImage);
        biuLayout = (LinearLayout) view.findViewById(R.id.biuLayout);
        addLayout = (FrameLayout) view.findViewById(R.id.addLayout);
        cutLayout = (FrameLayout) view.findViewById(R.id.cutLayout);
        cancelLayout = (FrameLayout) view.findViewById(R.id.cancelLayout);
        selectLayout = (FrameLayout) view.findViewById(R.id.selectLayout);
        gridLayout = (LinearLayout) view.findViewById(R.id.gridLayout);
        gridView = (GridView) view.findViewById(R.id.gridView);
        userNum = (TextView) view.findViewById(R.id.userNum);
        appMode = (TextView) view.findViewById(R.id.appMode);
        messageMode = (TextView) view.findViewById(R.id.messageMode);
        messageMode.setOnClickListener(this);
        appMode.setOnClickListener(this);
        gridLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        cutLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        image_biu.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        return view;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        setRightText("发送");
        getRightText().setOnClickListener(this);
        // The adapter must exist before initDatas runs, because initDatas may call refreshData,
        // which uses mAdapter.
        mAdapter = new UserGridAdapter();
        gridView.setAdapter(mAdapter);
        biuEditText.requestFocus();
        initDatas();
    }

    private void initDatas() {
        if (message != null) {

            // Group messages need a server call to list who read them. A one-to-one message
            // already carries its single recipient. Other types leave the list empty.
            if (message.getToType() == Message.TO_TYPE_CHAT_GROUP && message.getToChatGroup() != null) {//群的消息
                WebService.getInsance(getActivity()).getMessageReadUsers(new ObjectRequest<Users, QXResponse<List<Users>>>() {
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
                    public void onResponse(QXResponse<List<Users>> response) {
                        super.onResponse(response);
                        dismissLoadingDialog();
                        // A null or empty result leaves usersList and the grid unchanged.
                        if (response.getResult() != null && response.getResult().size() != 0) {
                            usersList.addAll(response.getResult());
                            refreshData();
                        }
                    }
                }, message.getUuid(), "1");

            }
            else if (message.getToType() == Message.TO_TYPE_USER && message.getToUser() != null) {//单聊
                usersList.add(message.getToUser());
                refreshData();
            }
            // An attachment of type 1 is treated as an image. The message text is loaded into the
            // editor only when there is no attachment, so an image message starts with empty text.
            if (message.getAttachment() != null) {
                if (message.getAttachment().getType() == 1) {//图片的消息
                    biuLayout.setVisibility(View.VISIBLE);
                    cancelLayout.setVisibility(View.VISIBLE);
                    biuImagePath = message.getAttachment().getAddress();
                    // An address without "http" is treated as a local file and uploaded now, so
                    // that submit sends a server address. The preview below shows the original
                    // address until the upload replaces it.
                    if (!biuImagePath.contains("http")) {
                        uploadAndSavePhoto(biuImagePath);
                    }
                    App.getInstance(getActivity()).getBitmapUtils().display(image_biu, message.getAttachment().getAddress());
                    selectImage.setVisibility(View.GONE);
                }
            }
            else {
                if (message.getContent() != null && !"".equals(message.getContent())) {
                    biuEditText.setText(TextBrowUtils.getInstance(getActivity()).filterExpression(message.getContent()));
                }
            }
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "叮一下";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo selector is started with key_max 1, so only the first returned photo is used.
        // The request code is not checked.
        if (resultCode == getActivity().RESULT_OK) {
            ArrayList<PhotoModel> photoModels = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
            String selectPath = photoModels.get(0).getOriginalPath();
            uploadAndSavePhoto(selectPath);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.closeSoftKeyboard(biuEditText);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        // Every click schedules the soft keyboard to close 100 ms later, whichever view was
        // tapped.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.closeSoftKeyboard(biuEditText);
            }
        }, 100);
        if (v == selectLayout) {
            Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
            intent.putExtra("key_max", 1);
            startActivityForResult(intent, 0);
        }
        else if (v == cancelLayout) {
            // Dropping the path is all it takes to remove the image, since submit reads only
            // biuImagePath.
            biuImagePath = "";
            biuLayout.setVisibility(View.INVISIBLE);
            cancelLayout.setVisibility(View.GONE);
            selectImage.setVisibility(View.VISIBLE);
        }
        else if (v == getRightText()) {
            submit();
        }
        else if (v == addLayout) {
            addUser();
        }
        else if (v == cutLayout) {
            removeUser();
        }
        else if (v == gridLayout) {
            showUser();
        }
        else if (v == appMode) {
            isAppMode = true;
            appMode.setTextColor(ResUtils.getColor(R.color.create_prompt_mode));
            messageMode.setTextColor(ResUtils.getColor(R.color.text_all));
        }
        else if (v == messageMode) {
            isAppMode = false;
            appMode.setTextColor(ResUtils.getColor(R.color.text_all));
            messageMode.setTextColor(ResUtils.getColor(R.color.create_prompt_mode));
        }
        else if (v == image_biu) {
            if (!biuImagePath.equals("")) {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(biuImagePath);
                startFragment(new NotesPhotoFragment(paths, biuImagePath));
            }
        }
    }

    /**
     * Validation order: content first (text or image required), then the 200-character limit, then
     * at least one recipient. For example, 250 characters with an image still fails on length. The
     * keyboard close is scheduled once the content passes, even if the recipient check then fails.
     */
    private void submit() {
        Editable text = biuEditText.getText();
        String biuText = text.toString();
        if (biuText.equals("") && biuImagePath.equals("")) {
            ToastUtils.getInstance(getActivity()).show("请输入叮的内容或选择叮的图片!");
        }
        else if (biuText.length() > 200) {
            EXToastUtils.getInstance(getActivity()).show("内容不能超过200字");
        }
        else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.closeSoftKeyboard(getActivity());
                }
            }, 150);
            if (usersList.size() == 0) {
                ToastUtils.getInstance(getActivity()).show("请选择接收人");
            }
            else {
                // Joins uids with commas and drops the trailing one: uids 5 and 9 give "5,9," and
                // then "5,9".
                String userIds = "";
                for (int i = 0; i < usersList.size(); i++) {
                    userIds += usersList.get(i).getColUid() + ",";
                }
                if (userIds.endsWith(",")) {
                    userIds = userIds.substring(0, userIds.lastIndexOf(","));
                }
                // Without a source message this creates a standalone biu. With one, it sends the
                // message uuid as well. The two calls take their arguments in different orders:
                // text comes before the mode in createBiu and after it in createMessageBiu.
                if (message == null) {
                    WebService.getInsance(getActivity()).createBiu(new ObjectRequest<Long, QXResponse<Long>>() {
                        @Override
                        public void onResponse(QXResponse<Long> response) {
                            super.onResponse(response);
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show("叮成功");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRefresh", true);
                            finishForResult(bundle);
                        }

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
                    },
                            "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                            biuText, isAppMode ? "0" : "1", userIds, biuImagePath);
                }
                else {
                    Log.d("kk", "path:" + biuImagePath);
                    WebService.getInsance(getActivity()).createMessageBiu(new ObjectRequest<Long, QXResponse<Long>>() {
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
                            ToastUtils.getInstance(getActivity()).show("叮成功");
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isRefresh", true);
                            finishForResult(bundle);
                        }

                        @Override
                        public void onRequestStart() {
                            super.onRequestStart();
                            showLoadingDialog();
                        }
                    },
                            "" + App.getInstance(getActivity()).getLoginUsers().getColUid(),
                            "" + message.getUuid(),
                            isAppMode ? "0" : "1",
                            biuText,
                            userIds,
                            biuImagePath);
                }
            }
        }
    }

    //群的人员跳转老师信息的界面
    private void showUser() {
        // Opens a read-only view of the same usersList, with no header, no selection layout and no
        // selection. Tapping an entry opens MySelfSpaceFragment only when its user type is "TEAC";
        // other entries do nothing.
        startFragment(new SelectUserFragment(usersList, false) {
            @Override
            public String getTitle(Context context) {
                return "接收人列表";
            }

            @Override
            protected void onItemClick(int position, Contact contact) {
                Users user = (Users) contact;
                if (user.getColUtype().equals("TEAC")) {
                    startFragment(new MySelfSpaceFragment(user));
                }
            }

            @Override
            protected boolean hasHeaderView() {
                return false;
            }

            @Override
            protected boolean hasSelectLayout() {
                return false;
            }

            @Override
            protected boolean selectAble() {
                return false;
            }
        });
    }

    public void removeUser() {
        // The removal screen returns the chosen users under "users". Each one is removed with
        // List.remove, so matching relies on Users equality, and refreshData runs only when
        // something came back.
        startFragment(new SelectUserFragment(usersList, false) {
            @Override
            protected void finishForResult(Bundle bundle) {
                super.finishForResult(bundle);
                List<Users> users = (List<Users>) bundle.getSerializable("users");
                if (users != null && users.size() != 0) {
                    for (int i = 0; i < users.size(); i++) {
                        CreatePromptBiuFragment.this.usersList.remove(users.get(i));
                    }
                    CreatePromptBiuFragment.this.refreshData();
                }
            }

            @Override
            public String getToastTitle() {
                return "是否确定删除选中的接收人?";
            }

            @Override
            protected boolean hasHeaderView() {
                return false;
            }

            @Override
            public boolean hasPromptDialog() {
                return true;
            }
        });
    }

    private void addUser() {
        // Accepts only returned ShareUser entries of type 0 that carry a user. When recipients
        // already exist, their uids are collected once beforehand, and any entry whose uid is
        // among them is skipped. With an empty list, every accepted entry is added.
        selectUserFragment = new SelectContactsFragment(0) {
            @Override
            protected void finishForResult(Bundle bundle) {
                super.finishForResult(bundle);
                List<ShareUser> users = (List<ShareUser>) bundle.getSerializable("shareUsers");
                if (users != null && users.size() != 0) {
                    ArrayList<Long> ids = new ArrayList<Long>();
                    if (CreatePromptBiuFragment.this.usersList.size() != 0) {
                        for (Users user : CreatePromptBiuFragment.this.usersList) {
                            ids.add(user.getColUid());
                        }
                        for (ShareUser shareUser : users) {
                            if (shareUser.getType() == 0 && shareUser.getUser() != null && !ids.contains(shareUser.getUser().getColUid())) {
                                CreatePromptBiuFragment.this.usersList.add(shareUser.getUser());
                            }
                        }
                    }
                    else {
                        for (ShareUser shareUser : users) {
                            if (shareUser.getType() == 0 && shareUser.getUser() != null) {
                                CreatePromptBiuFragment.this.usersList.add(shareUser.getUser());
                            }
                        }
                    }
                    CreatePromptBiuFragment.this.refreshData();
                }
            }
        };
        startFragment(selectUserFragment);
    }

    /**
     * Rebuilds the adapter from usersList, capped at six items: 8 recipients show the first 6
     * avatars while userNum reads 8. The remove button and grid appear only when the list is
     * non-empty.
     */
    public void refreshData() {
        mAdapter.clear();
        if (usersList.size() <= 6) {
            mAdapter.addAll(usersList);
        }
        else {
            for (int i = 0; i < 6; i++) {
                mAdapter.add(usersList.get(i));
            }
        }
        if (usersList.size() != 0) {
            cutLayout.setVisibility(View.VISIBLE);
            gridLayout.setVisibility(View.VISIBLE);
        }
        else {
            cutLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        userNum.setText(usersList.size() + "人");
    }

    /**
     * Encodes the image in the background and posts it to App.UPLOAD_URL_NEW. A null path does
     * nothing. On success the response body becomes biuImagePath and the preview is shown. On
     * failure a toast shows the message; the previous path is kept unless it is this local path,
     * which is cleared along with the preview.
     */
    private void uploadAndSavePhoto(final String selectPath) {
        Log.d("kk", "selectPath:" + selectPath);
        if (selectPath != null) {
            new ExAsyncTask<RequestParams>() {
                @Override
                public void onPreExecute() {
                    showLoadingDialog();
                }

                @Override
                public RequestParams doInBackground() {
                    OrderRequestParams params = new OrderRequestParams();
                    // On newer platform versions the image is decoded within 1800×1800 and
                    // compressed to WEBP at quality 10; otherwise it is decoded within 600×600 and
                    // converted with the default encoding. Both use a fixed file name. If
                    // available() throws, the file part is missing but fileFileName is still
                    // added.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 1800, 1800);
                        InputStream in = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 10);
                        try {
                            params.addBodyParameter("file", in, in.available(), "123.webp");
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName", "123.webp");
                    }
                    else {
                        Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
                        InputStream in = ImageUtils.bitmap2InputStream(bitmap);
                        try {
                            params.addBodyParameter("file", in, in.available(), "123.jpg");
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        params.addBodyParameter("fileFileName", "123.jpg");
                    }
                    return params;
                }

                @Override
                public void onPostExecute(RequestParams params) {
                    // The POST is started after the background encoding finishes, and its outcome
                    // arrives through the callback below. The loading dialog opened in
                    // onPreExecute stays up until then.
                    HttpUtils http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW, params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException erro, String message) {
                            dismissLoadingDialog();
                            ToastUtils.getInstance(getActivity()).show(message);
                            // The image is cleared only if biuImagePath still equals this local
                            // path. This covers an image loaded from a message whose upload
                            // failed, and it leaves alone a path that has since been replaced.
                            if (biuImagePath.equals(selectPath)) {
                                biuImagePath = "";
                                biuLayout.setVisibility(View.INVISIBLE);
                                cancelLayout.setVisibility(View.GONE);
                                selectImage.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> res) {
                            dismissLoadingDialog();
                            // The response body is taken as the image address, both for the
                            // preview and for the next submit.
                            biuImagePath = res.result;
                            biuLayout.setVisibility(View.VISIBLE);
                            cancelLayout.setVisibility(View.VISIBLE);
                            selectImage.setVisibility(View.GONE);
                            App.getInstance(getActivity()).getBitmapUtils().display(image_biu, biuImagePath);
                        }
                    });
                }
            }.execute();
        }
    }

    /**
     * Inflates a grid item once per recycled view and caches its ImageView in a ViewHolder tag. An
     * avatar is loaded when the user has one, and a null item gets the default header image.
     */
    private class UserGridAdapter extends EXBaseAdapter<Users> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.grid_view_item_layout, parent, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.studentImage);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Users user = getItem(position);
            if (user != null) {
                if (user.getAvatar() != null) {
                    ExUploadImageUtils.getInstance(getActivity()).display(user.getAvatar(), viewHolder.image, R.drawable.header_default);
                }
            }
            else {
                viewHolder.image.setImageResource(R.drawable.header_default);
            }
            return convertView;
        }

        class ViewHolder {
            private ImageView image;
        }
    }
}
