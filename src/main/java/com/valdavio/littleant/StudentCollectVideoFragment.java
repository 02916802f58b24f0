/*
 * Shows a pull-to-refresh grid of one user's favorites, drawing each favorite's live session as a
 * video card. Tapping a card opens a web page for that session. onActivityPrepared installs the
 * adapter and calls requestFirstData, and requestData supplies the favorites query for the given
 * user. The opened page calls back through a JavaScript bridge named phone. Its playVideo either
 * asks for the session password in showEditDialog or starts PlayVideoRootFragment directly.
 * Closing the page calls autoRefreshData, so the list reloads on return.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.Favorite;
import com.valdavio.littleant.modle.LiveInfo;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.lidroid.xutils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StudentCollectVideoFragment extends RequestFragment<Favorite> implements AdapterView.OnItemClickListener {

    /**
     * User whose favorites are listed; it must be non-null because requestData reads its id. The
     * page opened on tap uses the logged-in user's id instead.
     */
    private Users users;

    /**
     * Created in onActivityPrepared, so onItemClick and the grid both depend on that call having
     * run.
     */
    private LivedClassesAdapter mAdapter;

    /**
     * This field and mGridView stay null until onCreateContentView inflates the layout; the two
     * onCreate hooks below hand them to RequestFragment.
     */
    private ExSwipeRefreshLayout mPullToRefreshView;
    protected GridView mGridView;

    /**
     * Keeps the user only as a field; nothing is put into the fragment's arguments.
     */
    public StudentCollectVideoFragment(Users users) {
        super();
        this.users = users;
    }

    @Override
    protected View onCreateAbsListView() {
        return mGridView;
    }

    @Override
    protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
        return mPullToRefreshView;
    }

    /**
     * @see RequestFragment#requestData(ObjectRequest, Pagination)
     */
    @Override
    protected void requestData(ObjectRequest<Favorite, QXResponse<List<Favorite>>> request, Pagination pagination) {
        // The numeric user id becomes a string through concatenation, and the second argument is
        // the fixed string 4. Results come back through the request object the base class passes
        // in, and pagination selects the page.
        WebService.getInsance(getActivity()).getUserFavorite(request, "" + users.getColUid(), "4", pagination);
    }

    @Override
    public void onActivityPrepared(Bundle savedInstanceState) {
        super.onActivityPrepared(savedInstanceState);
        // Turns on the swipe gesture before the first load starts.
        mPullToRefreshView.setCanRefresh(true);
        mAdapter = new LivedClassesAdapter();
        mGridView.setAdapter(mAdapter);
        // Runs after the adapter is set, so the first page of results has an adapter to fill.
        requestFirstData();
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    protected boolean isIncreasingType() {
        return false;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Uses the container's context and does not attach to the container, because the returned
        // root is placed by the base class; container must not be null.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(
                R.layout.knowledge_ppt_refresh_layout, container, false);
        mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
        mGridView = (GridView) rootView.findViewById(R.id.grid_view);
        // The fragment handles taps itself in onItemClick.
        mGridView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only favorites that have a live session with non-null videos open anything. An empty or
        // null password opens the page without a password step. Any other value, such as 123,
        // makes playVideo show the password dialog first.
        Favorite favorite = mAdapter.getItem(position);
        final LiveInfo liveInfo = favorite.getLiveInfo();
        if (liveInfo != null) {
            if (liveInfo.getLiveVideos() != null) {
                if (liveInfo.getPassword() == null || "".equals(liveInfo.getPassword())) {

                    startVideoWebViewFragment(liveInfo, false);
                } else {
                    if (liveInfo.getPassword() != null && !"".equals(liveInfo.getPassword()))
                        startVideoWebViewFragment(liveInfo, true);
                }
            }
        }
    }

    /**
     * Binds each Favorite's live session to an ex_video_class_layout card; rows without a session
     * are returned without rebinding.
     */
    private class LivedClassesAdapter extends EXBaseAdapter<Favorite> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up once, when a cell is first inflated, and cached in a
            // ViewHolder stored as the view's tag; recycled cells read the tag back.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_video_class_layout, parent,
                        false);
                ViewHolder holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
                holder.subject_name = (TextView) convertView.findViewById(R.id.subject_name);
                holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.avatar_teacher = (ImageView) convertView.findViewById(R.id.avatar_teacher);
                holder.keyImage = (ImageView) convertView.findViewById(R.id.keyImage);
                holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
                ViewUtils.inject(holder, convertView);
                // The date label is shown on every card in this list.
                holder.date.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final Favorite favorite = getItem(position);
            LiveInfo liveInfo = favorite.getLiveInfo();
            if (liveInfo != null) {
                // Assumes every live session has a user, because both the avatar and the name come
                // from it.
                App.getInstance(getActivity()).getBitmapUtils().display(holder.avatar_teacher, liveInfo.getUser().getAvatar());
                // The cover image is only loaded when the session has a cover object.
                if (liveInfo.getLiveCover() != null)
                    App.getInstance(getActivity()).getBitmapUtils().display(holder.image, liveInfo.getLiveCover().getCover());
                holder.video_title.setText(liveInfo.getTitle());
                // Formats the start time as four-digit year, two-digit month and two-digit day
                // joined by slashes, in the device's default time zone; startTime must be
                // non-null.
                SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy/MM/dd");
                long time = liveInfo.getStartTime().getTime();
                String format = formatYMD.format(new Date(time));
                holder.date.setText(format);

                // The key icon marks sessions with a non-empty password, which are the same ones
                // onItemClick sends through the password dialog.
                if (liveInfo.getPassword() == null || "".equals(liveInfo.getPassword())) {
                    holder.keyImage.setVisibility(View.GONE);
                } else {
                    if (liveInfo.getPassword() != null && !"".equals(liveInfo.getPassword()))
                        holder.keyImage.setVisibility(View.VISIBLE);
                }
                holder.avatar_name.setText(liveInfo.getUser().getName());
                holder.class_name.setText(liveInfo.getSchoolName());
                holder.subject_name.setText(liveInfo.getCourseName());
            }
            return convertView;
        }

        /**
         * Caches the card's child views so getView skips findViewById on recycled cells.
         */
        private class ViewHolder {
            private TextView video_title;
            private TextView subject_name;
            private TextView class_name;
            private TextView date;
            private TextView avatar_name;
            private ImageView image;
            private ImageView avatar_teacher;
            private ImageView keyImage;
        }
    }

    /**
     * Opens an anonymous WebViewFragment at App.VALDAVIO_PC plus /liveinfo/show/, the logged-in
     * user's id, a slash and the session id. The liveInfo and isHasPassWord values are captured
     * for the bridge below.
     */
    private void startVideoWebViewFragment(final LiveInfo liveInfo, final boolean isHasPassWord) {
        startFragment(new WebViewFragment(App.VALDAVIO_PC + "/liveinfo/show/" + App.getInstance(getActivity()).getLoginUsers().getColUid() + "/" + liveInfo.getId()) {

            @Override
            public void onDestroy() {
                super.onDestroy();
                // Reloads the favorites when the web page is destroyed, so changes made there show
                // up on return.
                StudentCollectVideoFragment.this.autoRefreshData();
            }

            @Override
            protected void onActivityPrepared(Bundle data) {
                super.onActivityPrepared(data);
                // Registered after super.onActivityPrepared, under the name phone, which is the
                // name the page's script uses to reach playVideo.
                addJavascriptInterface(new VideoHuiGuInterface(this), "phone");
            }

            class VideoHuiGuInterface extends JSInterface {

                public VideoHuiGuInterface(BaseFragment fragment) {
                    super(fragment);
                }

                /**
                 * Calls through a WebView JavaScript bridge arrive on a WebView background thread
                 * rather than the UI thread. So the dialog or fragment start is wrapped in a
                 * Runnable and handed to post instead of being run here.
                 */
                @JavascriptInterface
                public void playVideo() {

                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // Uses the password decision made at tap time, not a fresh check of
                            // liveInfo.
                            if (isHasPassWord) {
                                showEditDialog(liveInfo);
                            } else {
                                startFragment(new PlayVideoRootFragment(liveInfo));
                            }
                        }
                    };
                    post(task);
                }
            }
        });
    }

    /**
     * Builds the password dialog from edit_dialog_layout. Input is numeric and held to at most six
     * characters by the watcher. Confirm compares the trimmed text with the session password
     * exactly, and cancel only dismisses.
     */
    public void showEditDialog(final LiveInfo liveInfo) {
        android.app.AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        final AlertDialog dialog = build.create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.edit_dialog_layout, null);
        ((TextView) dialogView.findViewById(R.id.title)).setText("请输入这个直播的密码 :");
        dialog.setView(dialogView);

        final EditText dialog_edit = (EditText) dialogView.findViewById(R.id.edit_message);
        // Requests the number keyboard, so the typed password can only contain digits.
        dialog_edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        View edit_cancel = dialogView.findViewById(R.id.edit_cancel);
        edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // onTextChanged keeps the latest text in temp, and afterTextChanged removes the character
        // before the cursor when that text grows past six characters.
        TextWatcher mTextWatcher = new TextWatcher() {
            private CharSequence temp;
            private int editStart;// 光标开始位置
            private int editEnd;// 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editStart = dialog_edit.getSelectionStart();
                editEnd = dialog_edit.getSelectionEnd();
                // Example: with 123456 entered and the cursor at the end, typing 7 gives length 7
                // and editStart 7, so delete(6, 7) removes the 7 again. The delete and setText run
                // this watcher again, but the text is then six long, so the branch is skipped.
                if (temp.length() > 6) {
                    ToastUtils.getInstance(getActivity()).show("您输入的超过了限制!!");
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    dialog_edit.setText(s);
                    dialog_edit.setSelection(tempSelection);

                }
            }
        };

        dialog_edit.addTextChangedListener(mTextWatcher);

        View sure = dialogView.findViewById(R.id.edit_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a prompt. A wrong password clears the field so the next
                // try starts blank. A match closes the dialog and starts playback.
                String fenshu = dialog_edit.getText().toString().trim();
                if (!fenshu.equals("")) {
                    if (fenshu.equals(liveInfo.getPassword())) {
                        dialog.dismiss();
                        startFragment(new PlayVideoRootFragment(liveInfo));
                    } else {
                        dialog_edit.setText("");
                        ToastUtils.getInstance(getActivity()).show("密码错误,请重新输入!");
                    }
                } else {
                    ToastUtils.getInstance(getActivity()).show("请输入直播课密码!");
                }
            }
        });
        dialog.show();
    }
}
