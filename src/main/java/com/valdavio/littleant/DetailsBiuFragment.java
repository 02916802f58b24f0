/*
 * Shows one biu loaded by id: its text, first attached image, sender, time, receivers split into
 * read and unread, and its comments, and lets the user reply with text or one picture.
 * onActivityPrepared clears this biu's badges, sets up the reply bar and starts a refresh;
 * onRefresh calls refreshData, whose response is stored in mBiu and bound by setViewData.
 * setViewData also sends a read confirmation when the logged-in user is still an unread receiver.
 * A text reply goes out through OnSendBtnClick; a picture reply goes from the photo selector
 * through onActivityResult and uploadAndSavePhoto, which uploads the image first and then posts
 * the comment. Both reply paths end by triggering another refresh, which refills the receiver
 * lists that onClick hands to the user lists.
 */
package com.valdavio.littleant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.BiuReceiver;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.AppBean;
import com.keyboard.utils.AppsAdapter;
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

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener, click handler for the header views, and listener for
 * the reply keyboard bar, so all three kinds of events arrive at methods of this fragment.
 */
public class DetailsBiuFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener{
    private ExSwipeRefreshLayout refreshLayout;
    /**
     * Id of the biu to show; set by the id constructor and read back from the arguments in
     * onCreate, and sent to the server as a decimal string.
     */
    private long biuId;
    private TextView content;

    private LinearLayout receiverLayout;



    /**
     * Last biu returned by the server; null until the first successful load, and only replaced
     * when a response carries a non-null result.
     */
    private Biu mBiu;
    private TextView time;

    private TextView userName;

    private ImageView userAvatar;

    private TextView huifuNum;


    private ListView listView;
    private BiuListAdapter mAdapter;
    private LinearLayout huifuLayout;

    private LinearLayout allLayout;
    private TextView receiverText;
    private TextView readUserText;
    /**
     * readUser, unReadUser and allUser are cleared and refilled by setViewData on every load that
     * has receivers, and onClick hands these same list objects to the user list screens.
     */
    private List<Users> readUser=new ArrayList<Users>();
    private List<Users> unReadUser=new ArrayList<Users>();
    private List<Users> allUser=new ArrayList<Users>();
    private TextView noHuiFu;
    private XhsEmoticonsKeyBoardBar mToolBar;

    private View lineView;

    private ImageView image_content;





    /**
     * The framework needs a no-argument constructor to recreate the fragment; in that case biuId
     * is taken from the arguments in onCreate, or stays 0 when there are none.
     */
    public DetailsBiuFragment() {
    }

    /**
     * The id goes both into the field and into the arguments bundle under "biuId", so the value
     * survives when the framework recreates the fragment through the empty constructor.
     */
    public DetailsBiuFragment(long biuId) {
        this.biuId=biuId;
        Bundle args = new Bundle();
        args.putLong("biuId", biuId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments biuId keeps its current value rather than being reset.
        if (getArguments() != null) {
            biuId = getArguments().getLong("biuId");
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // Only looks up views and registers click listeners here; data binding waits until
        // setViewData runs after the first load.
        View rootView=inflater.inflate(R.layout.details_biu_layout,container,false);
        refreshLayout=(ExSwipeRefreshLayout)rootView.findViewById(R.id.refreshLayout);
        mToolBar = (XhsEmoticonsKeyBoardBar) rootView.findViewById(R.id.kv_bar);
        content=(TextView)rootView.findViewById(R.id.content);
        userName=(TextView)rootView.findViewById(R.id.userName);
        noHuiFu=(TextView)rootView.findViewById(R.id.noHuiFu);
        TextView biu=(TextView)rootView.findViewById(R.id.biu);
        // Bolds the label through its Paint rather than through a typeface.
        biu.getPaint().setFakeBoldText(true);
        time=(TextView)rootView.findViewById(R.id.time);
        huifuNum=(TextView)rootView.findViewById(R.id.huifuNum);
        lineView=rootView.findViewById(R.id.lineView);

        listView=(ListView)rootView.findViewById(R.id.listView);
        receiverText=(TextView)rootView.findViewById(R.id.receiverText);

        huifuLayout=(LinearLayout)rootView.findViewById(R.id.huifuLayout);
        allLayout=(LinearLayout)rootView.findViewById(R.id.allLayout);
        receiverLayout=(LinearLayout)rootView.findViewById(R.id.receiverLayout);
        readUserText=(TextView)rootView.findViewById(R.id.readUserText);
        image_content=(ImageView)rootView.findViewById(R.id.image_content);

        userAvatar=(ImageView)rootView.findViewById(R.id.userAvatar);




        // These three views share the single onClick method, which tells them apart by identity.
        readUserText.setOnClickListener(this);
        receiverLayout.setOnClickListener(this);
        image_content.setOnClickListener(this);


        return rootView;
    }

    @Override
    protected void onActivityPrepared(Bundle savedInstanceState) {
        // Clears both the saved badge count and the user message badge for this biu before
        // loading, using the same TYPE_BIU type for both.
        SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(biuId,SaveBadgeUtils.TYPE_BIU);
        BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(biuId, SaveBadgeUtils.TYPE_BIU);
        // The refresh listener is registered before autoRefresh is called; this method starts no
        // other load.
        refreshLayout.setOnRefreshListener(this);
        mAdapter = new BiuListAdapter();
        listView.setAdapter(mAdapter);
        refreshLayout.autoRefresh();

        // The reply bar is reduced to text and the apps panel: the expression button and recording
        // are hidden and the inflated view_apps panel is added to it.
        mToolBar.showExpressionButton(false);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_apps, null);
        mToolBar.add(view);
        mToolBar.setRecordHide();
        mToolBar.setOnKeyBoardBarViewListener(this);
        mToolBar.getEt_chat().setHint("点此回复..");

        GridView gv_apps = (GridView) view.findViewById(R.id.gv_apps);
        ArrayList<AppBean> mAppBeanList = new ArrayList<>();
        String[] funcArray = this.getResources().getStringArray(
                R.array.apps_func);
        String[] funcIconArray = this.getResources().getStringArray(
                R.array.apps_func_icon);

        // Pairs each function name with the icon at the same index, so apps_func_icon must have at
        // least as many entries as apps_func or the loop throws.
        for (int i = 0; i < funcArray.length; i++) {
            AppBean mAppBean = new AppBean();
            mAppBean.setId(i);
            mAppBean.setIcon(funcIconArray[i]);
            mAppBean.setFuncName(funcArray[i]);
            mAppBeanList.add(mAppBean);
        }
        // The second app entry is not offered on this screen
        if (mAppBeanList.size() >= 2) {
            mAppBeanList.remove(1);
        }
        // This local AppsAdapter is separate from the mAdapter field that feeds the comment list.
        AppsAdapter mAdapter = new AppsAdapter(getActivity(), mAppBeanList);
        gv_apps.setAdapter(mAdapter);

        gv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // Only position 0 does anything. Since the original second entry was removed,
                // positions after 0 are shifted by one: the original third entry now sits at
                // position 1 and is ignored.
                switch (position){
                    case 0:
                        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
                        // Asks the selector for one photo with request code 0; the result arrives
                        // in onActivityResult, which uses the first photo returned and does not
                        // look at the request code.
                        intent.putExtra("key_max", 1);
                        startActivityForResult(intent, 0);
                        break;
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses any open panel of the reply bar each time the fragment comes back to the
        // front.
        mToolBar.hideAutoView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Any half-typed reply is dropped on a configuration change.
        if (mToolBar != null  && mToolBar.getEt_chat() != null) {
            mToolBar.getEt_chat().setText("");
        }

        // When visible, the fragment detaches and reattaches itself after 150 ms so its view
        // hierarchy is rebuilt for the new configuration.
        if (isVisible()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The activity can be gone by the time the delayed task runs, so both it and
                    // its fragment manager are checked first.
                    if (getActivity() == null) {
                        return;
                    }
                    FragmentManager manager = getActivity()
                            .getSupportFragmentManager();
                    if (manager == null) {
                        return;
                    }

                    try {
                        App.checkOnsaved(manager);
                        // commitAllowingStateLoss lets the transaction commit even after state has
                        // been saved; any exception here is only printed.
                        manager.beginTransaction().detach(DetailsBiuFragment.this)
                                .attach(DetailsBiuFragment.this).commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 150);
        }
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return "叮内容详情";
    }

    @Override
    public void onRefresh() {
        refreshData();

    }

    /**
     * Loads the biu by id. The response is bound by setViewData; an error stops the spinner and
     * is shown in a toast.
     */
    private void refreshData(){

        WebService.getInsance(getActivity()).getBiuById(new ObjectRequest<Biu,QXResponse<Biu>>(){
            @Override
            public void onResponse(QXResponse<Biu> response) {
                super.onResponse(response);
                // The spinner stops on every response, including one with a null result, which
                // leaves the old content on screen.
                refreshLayout.setRefreshing(false);
                if (response.getResult()!=null){
                    mBiu=response.getResult();
                    setViewData();
                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                refreshLayout.setRefreshing(false);
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }

        },biuId+"");





    }
    /**
     * Binds mBiu to the views section by section; each section is guarded, and a section with null
     * or empty data is skipped rather than cleared, so values from an earlier load stay.
     */
    private void setViewData(){
        if (mBiu!=null){

            TextBrowUtils.getInstance(getActivity()).setBrowText(content,mBiu.getContent());
            // Only the first attachment is displayed, and the header image is hidden when there is
            // none.
            if (mBiu.getAttachments()!=null&&mBiu.getAttachments().size()!=0){
                image_content.setVisibility(View.VISIBLE);
                App.getInstance(getActivity()).getBitmapUtils().display(image_content,mBiu.getAttachments().get(0).getAddress());

            }else{
                image_content.setVisibility(View.GONE);
            }
            // Name and avatar are set together, so a user without an avatar leaves the name view
            // unchanged.
            if (mBiu.getUser()!=null&&mBiu.getUser().getAvatar()!=null){
                App.getInstance(getActivity()).getBitmapUtils().display(userAvatar,mBiu.getUser().getAvatar());
                userName.setText(mBiu.getUser().getName());
            }

            if (mBiu.getCreateTime()!=null){
                // Formats on a 24-hour clock in the device's default time zone and locale.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm");
                Timestamp str=mBiu.getCreateTime();
                String str1=simpleDateFormat.format(str.getTime());
                time.setText(str1);

            }
            if (mBiu.getReceivers()!=null&&mBiu.getReceivers().size()!=0){
                readUser.clear();
                allUser.clear();
                unReadUser.clear();
                // A receive state of exactly 1 counts as read and any other value as unread, and
                // every receiver goes into allUser. For states 1, 0 and 2 this gives one read, two
                // unread and three in total, and the label shows the unread count of 2.
                for (int i=0;i<mBiu.getReceivers().size();i++){
                    if (mBiu.getReceivers().get(i).getReceiveState()==1){
                        readUser.add(mBiu.getReceivers().get(i).getUser());
                    }else{
                        unReadUser.add(mBiu.getReceivers().get(i).getUser());
                    }
                    allUser.add(mBiu.getReceivers().get(i).getUser());
                }
                if (unReadUser.size()!=0){
                    readUserText.setText(unReadUser.size()+"人未读");
                }else{
                    readUserText.setText("全部已读");
                }
                String users="";
                // With more than three receivers only the first three names are listed, the third
                // followed by the total count; five receivers A to E give "A  B  C  等5人". With
                // three or fewer, every name is listed and the last is followed by "  ."; two
                // receivers A and B give "A  B  .".
                if (mBiu.getReceivers().size()>3){
                    for (int i=0;i<3;i++){
                        if (i==2){
                            users=users+mBiu.getReceivers().get(i).getUser().getName()+"  等"+mBiu.getReceivers().size()+"人";
                        }else {
                            users=users+mBiu.getReceivers().get(i).getUser().getName()+"  ";
                        }
                    }
                }else{
                    for (int i=0;i<mBiu.getReceivers().size();i++){
                        if (i==(mBiu.getReceivers().size()-1)){
                            users=users+mBiu.getReceivers().get(i).getUser().getName()+"  .";
                        }else{
                            users=users+mBiu.getReceivers().get(i).getUser().getName()+"  ";
                        }
                    }
                }
                receiverText.setText(users);

            }
            // The adapter's contents are replaced with the comments and their count is shown in
            // parentheses, so four comments show "(4)". With no comments the adapter keeps its
            // items but the list section and divider are hidden and the no-reply text is shown.
            if (mBiu.getComments()!=null&&mBiu.getComments().size()!=0){
                mAdapter.clear();
                mAdapter.addAll(mBiu.getComments());
                huifuLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                huifuNum.setText("("+mBiu.getComments().size()+")");
                noHuiFu.setVisibility(View.GONE);
            }else{
                huifuLayout.setVisibility(View.GONE);
                noHuiFu.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.GONE);
            }

            // The whole content area stays hidden until a biu has been bound at least once.
            allLayout.setVisibility(View.VISIBLE);

            // Mark as read if the logged-in user is an unread receiver
            if (mBiu.getReceivers()!=null&&mBiu.getReceivers().size()!=0){
                for (BiuReceiver biuReceiver:mBiu.getReceivers()){

                    // Matches receivers to the logged-in user by colUid and only confirms when the
                    // state is exactly 0; the confirmation is sent once with a plain ObjectRequest
                    // whose result is not used, and the return ends the method after the first
                    // match.
                    if (biuReceiver.getUser().getColUid()==App.getInstance(getActivity()).getLoginUsers().getColUid()&&biuReceiver.getReceiveState()==0){

                        WebService.getInsance(getActivity()).confirmReadBiu(new ObjectRequest(), App.getInstance(getActivity()).getLoginUsers().getColUid() + "", mBiu.getId() + "");
                        return;
                    }
                }

            }



        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the stored view references.
        if (v==readUserText){
            // Opens a two-tab pager whose unread and read tabs are built from the current
            // unReadUser and readUser lists; the inner lists hide their own action bars and the
            // pager shows one with an indicator.
            PagerFragment fragment=new PagerFragment() {
                @Override
                public void onPagerPrepared(Bundle savedInstanceState) {
                    addFragment(new UsersFragment(unReadUser) {
                        @Override
                        public String getTitle(Context context) {
                            return "未读";
                        }

                        @Override
                        protected boolean hasActionBar() {
                            return false;
                        }
                    });
                    addFragment(new UsersFragment(readUser){
                        @Override
                        public String getTitle(Context context) {
                            return "已读";
                        }

                        @Override
                        protected boolean hasActionBar() {
                            return false;
                        }
                    });
                }

                @Override
                public String getTitle(Context context) {
                    return "读取DING详情";
                }

                @Override
                protected boolean hasIndicator() {
                    return true;
                }

                @Override
                protected boolean hasActionBar() {
                    return true;
                }
            };
            startFragment(fragment);
        }else if (v==receiverLayout){
            // Shows every receiver from allUser in one list with its own action bar.
            startFragment(new UsersFragment(allUser) {
                @Override
                protected boolean hasActionBar() {
                    return true;
                }

                @Override
                public String getTitle(Context context) {
                    return "接收人";
                }
            });
        }else if (v==image_content){
            // Nothing opens when the biu has no attachment; otherwise the photo viewer receives a
            // one-item list and that same address as the one to show.
            if (mBiu.getAttachments()==null||mBiu.getAttachments().size()==0){
                return;
            }
            ArrayList<String> paths=new ArrayList<String>();
            paths.add(mBiu.getAttachments().get(0).getAddress());
            startFragment(new NotesPhotoFragment(paths,mBiu.getAttachments().get(0).getAddress()));
        }



    }

    /**
     * Each comment is itself a Biu, and each row shows its time, author, text and first attached
     * image.
     */
    public class BiuListAdapter extends EXBaseAdapter<Biu> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // Inflates and caches a ViewHolder in the tag only for new rows; recycled rows reuse
            // the views already found.
            if (convertView==null){
                holder=new ViewHolder();
                convertView= LayoutInflater.from(getActivity()).inflate(R.layout.details_biu_item_layout,parent,false);
                holder.biuContent=(TextView)convertView.findViewById(R.id.biuContent);
                holder.image_biu=(ImageView)convertView.findViewById(R.id.image_biu);
                holder.userAvatar=(ImageView)convertView.findViewById(R.id.userAvatar);
                holder.biuTime=(TextView)convertView.findViewById(R.id.biuTime);
                holder.userName=(TextView)convertView.findViewById(R.id.userName);
                convertView.setTag(holder);
            }
            holder=(ViewHolder)convertView.getTag();
            final Biu item=getItem(position);

            if (item.getCreateTime()!=null){
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm");
                Timestamp str=item.getCreateTime();
                String str1=simpleDateFormat.format(str.getTime());
                holder.biuTime.setText(str1);
            }

            if (item.getUser()!=null&&item.getUser().getAvatar()!=null){
                App.getInstance(getActivity()).getBitmapUtils().display(holder.userAvatar,item.getUser().getAvatar());
                holder.userName.setText(item.getUser().getName());
            }
            // An empty or null text hides the text view, so a picture-only reply shows just its
            // image.
            if (item.getContent()!=null&&!item.getContent().equals("")){
                holder.biuContent.setText(item.getContent());
                holder.biuContent.setVisibility(View.VISIBLE);
            }else{
                holder.biuContent.setVisibility(View.GONE);
            }
            if (item.getAttachments()!=null&&item.getAttachments().size()!=0){
                holder.image_biu.setVisibility(View.VISIBLE);
                App.getInstance(getActivity()).getBitmapUtils().display(holder.image_biu,item.getAttachments().get(0).getAddress());
            }else{
                holder.image_biu.setVisibility(View.GONE);
            }
            // The listener is set on every bind and captures this row's item, so a recycled row
            // opens the picture of the comment it now shows.
            holder.image_biu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> paths=new ArrayList<String>();
                    paths.add(item.getAttachments().get(0).getAddress());
                    startFragment(new NotesPhotoFragment(paths,item.getAttachments().get(0).getAddress()));
                }
            });


            return convertView;
        }

        private class ViewHolder{
            private TextView biuContent;
            private ImageView image_biu;
            private ImageView userAvatar;
            private TextView biuTime;
            private TextView userName;
        }

    }

    @Override
    public void OnKeyBoardStateChange(int state, int height) {

    }

    @Override
    public void OnSendBtnClick(String msg) {
        // An empty message is ignored; msg must not be null since equals is called on it.
        if (msg.equals("")){
            return;
        }
        if (mToolBar != null  && mToolBar.getEt_chat() != null) {
            mToolBar.getEt_chat().setText("");
        }
        // Clears the input at once, closes the soft keyboard after a 150 ms delay, then sends the
        // comment.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.closeSoftKeyboard(getActivity());
            }
        }, 150);
        // The comment is sent with the logged-in user's colUid, the text, this biu's id and an
        // empty final argument; the picture path sends an empty text and fills that last argument
        // with the upload response instead.
        WebService.getInsance(getActivity()).commentBiu(new ObjectRequest<Long, QXResponse<Long>>(){
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showLoadingDialog();
            }

            @Override
            public void onResponse(QXResponse<Long> response) {
                super.onResponse(response);
                dismissLoadingDialog();
                // The response body is not checked; any successful response triggers a reload so
                // the new comment appears.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                dismissLoadingDialog();
                ToastUtils.getInstance(getActivity()).show(error.getMessage());
            }
        },App.getInstance(getActivity()).getLoginUsers().getColUid()+"",msg,biuId+"","");



    }

    @Override
    public void OnTextChanged(String text) {

    }

    @Override
    public void onClickPicture() {
        Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
        intent.putExtra("key_max", 1);
        startActivityForResult(intent, 0);
    }

    @Override
    public void OnMultimediaBtnClick() {

    }

    @Override
    public void onToolBarAddClick() {

    }

    @Override
    public void onSendGifClick(EmoticonBean bean) {

    }
    /**
     * Only RESULT_OK is handled; the first PhotoModel from the "photos" extra is taken and its
     * original path is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> list = (ArrayList<PhotoModel>) data
                    .getSerializableExtra("photos");
            PhotoModel model = list.get(0);
            uploadAndSavePhoto(model.getOriginalPath());
        }
    }
    /**
     * Builds the multipart upload in the background, posts it to App.UPLOAD_URL_NEW, and on
     * success sends a comment that carries the server's response string, which then triggers a
     * reload; a null path does nothing.
     */
    private void uploadAndSavePhoto(final String selectPath) {
        if (selectPath == null) {
            return;
        }

        new ExAsyncTask<RequestParams>() {
            @Override
            public void onPreExecute() {
                // The loading dialog opened here is dismissed in onFailure or onSuccess, and
                // commentBiu opens it again when its own request starts.
                showLoadingDialog();
            }

            @Override
            public RequestParams doInBackground() {
                // OrderRequestParams is returned as RequestParams, so it is passed to HttpUtils
                // like any other parameter set.
                OrderRequestParams params = new OrderRequestParams();

                // API level 14 and up get a WEBP image and older devices a JPEG made by the
                // default conversion; in both branches the stream's available() count is used as
                // the part length.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 1800, 1800);
                    InputStream in = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 10);
                    try {
                        // If available() throws, the error is only printed and the "file" part is
                        // missing, while fileFileName is still added.
                        params.addBodyParameter("file", in, in.available(), "123.webp");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    params.addBodyParameter("fileFileName", "123.webp");
                } else {
                    Bitmap bitmap = ImageUtils.parseBitmap(selectPath, 600, 600);
                    InputStream in = ImageUtils.bitmap2InputStream(bitmap);
                    try {
                        params.addBodyParameter("file", in, in.available(), "123.jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    params.addBodyParameter("fileFileName", "123.jpg");
                }

                return params;
            }

            @Override
            public void onPostExecute(RequestParams params) {
                HttpUtils http = new HttpUtils();
                // The POST runs asynchronously, and exactly one of the two callbacks ends the
                // loading dialog.
                http.send(HttpRequest.HttpMethod.POST, App.UPLOAD_URL_NEW,
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException erro, String message) {
                                dismissLoadingDialog();
                                // On failure only the message from the upload library is shown and
                                // no comment is sent.
                                ToastUtils.getInstance(getActivity()).show(message);

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> res) {
                                dismissLoadingDialog();
                                WebService.getInsance(getActivity()).commentBiu(new ObjectRequest<Long, QXResponse<Long>>(){
                                    @Override
                                    public void onRequestStart() {
                                        super.onRequestStart();
                                        showLoadingDialog();
                                    }

                                    @Override
                                    public void onResponse(QXResponse<Long> response) {
                                        super.onResponse(response);
                                        dismissLoadingDialog();
                                        refreshLayout.autoRefresh();
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        dismissLoadingDialog();
                                        ToastUtils.getInstance(getActivity()).show(error.getMessage());
                                    }
                                },App.getInstance(getActivity()).getLoginUsers().getColUid()+"","",biuId+"",res.result);

                            }
                        });
            }
        }.execute();
    }

}
