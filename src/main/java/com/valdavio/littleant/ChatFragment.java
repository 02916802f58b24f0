/*
 * Runs one chat conversation: a message list with a loading header, an emoticon and function input
 * bar, history paging, and sending of text, GIF, voice, image, file, video and forwarded messages
 * over the shared MsgConnection socket. Concrete subclasses supply the conversation target through
 * onCreateMessageToType and load history pages through requestData; both are called throughout, so
 * they must be usable from onActivityPrepared onward. onCreateContentView builds the views.
 * onActivityPrepared then wires the input bar and, on its first run only, creates mAdapter,
 * registers this fragment as a socket listener and requests the first page. Incoming socket
 * commands (onMessage) and local broadcasts (onReceive) edit mAdapter's data list in place.
 * requestUUIDs, requsting and hasMoreData coordinate read receipts and paging between the list
 * listeners and the callbacks.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.actionbarsherlock.popup.menu.PopupMenuCompat.OnMenuItemClickListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.example.shuangke.emotiondetection.utils.FaceSendUtils;
import com.valdavio.littleant.activity.TiniVideoRecorderActivity;
import com.valdavio.littleant.adapter.ChatAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.base.BaseFragment.OnBroadcastRecieverListener;
import com.valdavio.littleant.modle.Biu;
import com.valdavio.littleant.modle.ChatDraft;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.CloudFile;
import com.valdavio.littleant.modle.DownloadTransferFile;
import com.valdavio.littleant.modle.ExpressionItem;
import com.valdavio.littleant.modle.LoginUser;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.modle.MessageUser;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.modle.ShareUser;
import com.valdavio.littleant.modle.TransferFile;
import com.valdavio.littleant.modle.UploadTransferFile;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.qrcodesacn.CaptureActivity;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.ChatDraftBusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ActivityUtils;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.AudioPlayer.AudioPlayListener;
import com.valdavio.littleant.utils.AudioUtils;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.FileUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.PhotoBrowserUtil;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.SaveChatDraftUtils;
import com.valdavio.littleant.utils.TextViewUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.utils.UiUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.FileMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.MessageProtocol;
import com.valdavio.littleant.ws.protocol.message.VideoMessageProtocol;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.AppBean;
import com.keyboard.utils.AppsAdapter;
import com.keyboard.utils.EmoticonShareUtils;
import com.keyboard.utils.EmoticonsUtils;
import com.keyboard.utils.TextBrowUtils;
import com.keyboard.widget.RecordButton;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.pili.pldroid.playerdemo.PLPlayerFragment;

import it.liuting.imagetrans.ScaleType;
import it.liuting.imagetrans.listener.SourceImageViewParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public abstract class ChatFragment extends BaseFragment
		                                   implements
		                                   OnWSListener,
		                                   XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener,
										   OnScrollListener,OnClickListener,OnBroadcastRecieverListener{


	/**
	 * Header row that holds the paging ProgressBar. While it is attached, every list position is
	 * one higher than the matching adapter index, which the scrolling code below accounts for by
	 * checking getHeaderViewsCount.
	 */
	protected  View headView;

	/**
	 * Shown when an older page is requested and hidden again by the shared request callback,
	 * whether the request succeeds or fails.
	 */
	private ProgressBar pb;
	
	protected  ListView mList;
	private ViewGroup mRootView;
	/**
	 * True until the first onActivityPrepared has built mAdapter and registered listeners. Later
	 * runs, after a detach/attach cycle, only rebind the existing adapter so already loaded
	 * messages are kept.
	 */
	private  boolean mIsFirst = true;
	protected  XhsEmoticonsKeyBoardBar mToolbar;  //表情输入软键盘
	private PopupWindow window;
	protected  ChatAdapter mAdapter;

	protected   boolean isStudent;

	/**
	 * Set just before a detach/attach transaction and cleared at the end of onActivityPrepared, so
	 * recreateView reports true only while the view is being rebuilt.
	 */
	private  boolean isDetached = false;

	/**
	 * True while a history page request is in flight. The scroll and touch listeners check it so
	 * that only one page request runs at a time.
	 */
	private boolean requsting = false;
	/**
	 * Inflates the layout and adds the header before any adapter is set; the adapter itself is
	 * attached later in onActivityPrepared.
	 */
	@Override
	public View onCreateContentView(LayoutInflater inflater,
									ViewGroup parent) {
		// 1.加载布局
		mRootView = (ViewGroup) inflater.inflate(R.layout.chat_layout,parent,false);
		mList = (ListView) mRootView.findViewById(R.id.list);

		headView=inflater.inflate(R.layout.chat_headview_layout,mList,false);
		pb=(ProgressBar) headView.findViewById(R.id.pb);
		mList.addHeaderView(headView);
		mToolbar = (XhsEmoticonsKeyBoardBar) mRootView.findViewById(R.id.kv_bar);
		// Subclasses that return true from isTransparent get a see-through input bar.
		if ( isTransparent()) {
			mToolbar.setBackgroundColor(inflater.getContext().getResources().getColor(android.R.color.transparent));
		}
		mList.setOnScrollListener(this);
		mList.setOnTouchListener(new ListTouchListener());
		mToolbar.showExpressionButton(isShowExpressionButton());

		// Pressing the record button first stops the list's AudioPlayer (clearing every playing
		// flag) and then the separate AudioUtils player, so no chat audio keeps playing while a
		// new clip is recorded.
		mToolbar.getRecordButton().setOnTouchDownListener(new RecordButton.OnThouchDownListener() {
			@Override
			public void onDown() {
				stopAllAudioPlaying();
				//停止播放音频
				AudioUtils instance = AudioUtils.getInstance();
				boolean playing = instance.isPlaying();
				if(playing){
					instance.stopPlay();
				}
			}
		});
		return mRootView;
	}


	/**
	 * 子类实现是否显示聊天表情
	 * @return
	 */
	protected boolean isShowExpressionButton() {
		return true;
	}

	/**
	 * Reports whether the current view creation comes from the detach/attach cycle rather than a
	 * first open.
	 */
	protected  boolean recreateView(){
		return isDetached;
	}

	/**
	 * On a configuration change the emoticon panel is hidden and the typed text is cleared. Only a
	 * visible fragment is then rebuilt through configChangeLayout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mToolbar!= null){
			mToolbar.hideAutoView();
			if(mToolbar.getEt_chat()!=null){
				mToolbar.getEt_chat().setText("");
			}
		}

		//判断ChatFragment是否在屏幕最上层
		if(isVisible()){
			//刷新界面，Detach掉再Attach上
			configChangeLayout();
		}

	}

	//切换屏幕方向，Detach掉再Attach上
	protected void configChangeLayout(){
		// After 150 ms the fragment detaches and reattaches itself so that its layout is inflated
		// again for the new configuration. The activity check covers the case where the fragment
		// was removed during the delay. Because mIsFirst is already false, the re-run
		// onActivityPrepared reuses mAdapter. commitAllowingStateLoss lets the transaction commit
		// even after the activity state has been saved.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if(getActivity()==null){
					return;
				}
				FragmentManager manager = getActivity().getSupportFragmentManager();
				if(manager != null){
					try {
						App.checkOnsaved(manager);
						isDetached = true;
						manager.beginTransaction().detach(ChatFragment.this).attach(ChatFragment.this).commitAllowingStateLoss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 150);
	}

	/**
	 * The two note items snapshot mContentContainer into a JPEG named by a fresh UUID and open
	 * NotesFragment. Every other item needs the Intent attached to the menu item, which carries
	 * the long-pressed Message under "message"; without it the method returns false.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean onContextItemSelected(android.view.MenuItem item) 
    {  
        boolean flag = false;  
        Intent intent = item.getIntent();
		switch (item.getItemId()) {
			// The menu_kongbaiye item opens the note page whatever the save outcome. The
			// menu_dangqian branch below opens it only after checking that the JPEG exists.
			case R.id.menu_kongbaiye: {
				String titile = UUID.randomUUID().toString();
				Bitmap bitmap = createViewBitmap(mContentContainer);
				saveBitmap(bitmap, titile);
				startFragment(new NotesFragment(titile, true));
				flag = true;
			}
			break;
			case R.id.menu_dangqian: {
				String titile = UUID.randomUUID().toString();
				Bitmap bitmap = createViewBitmap(mContentContainer);
				saveBitmap(bitmap, titile);
				if (new File(App.getSaveFolder(), titile + ".jpg").exists()) {
					startFragment(new NotesFragment(titile, false));
				}
				flag = true;
			}
			break;
			default:
				if (intent == null) {
					break;
				}
				final Message message = (Message) intent.getSerializableExtra("message");
				if (item.getItemId() == R.id.menu_message_delete) {
					deleteMessage(message);
				} else if (item.getItemId() == R.id.menu_copy_topic_comment) {
					// The clipboard receives the content after TextBrowUtils.filterExpression has
					// processed it, as plain text with no label.
					ClipboardManager clipboard = (ClipboardManager) UiUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					String s = TextBrowUtils.getInstance(getActivity()).filterExpression(message.getContent());
					clipboard.setPrimaryClip(ClipData.newPlainText(null, s));
					ToastUtils.getInstance(getActivity()).show("复制成功");
				} else if (item.getItemId() == R.id.menu_biu_topic_comment) {
					startFragment(new CreatePromptBiuFragment(message));
				} else if (item.getItemId() == R.id.menu_chat_cloudFile_save) {
					// Saving to the user's cloud folder is offered only for messages that carry a
					// cloud file; other messages fall through and are still reported as handled.
					if (message.getCloudFile() != null) {
						startFragment(new CloudMoveChatFragment(null, message.getCloudFile().getUuid(), CloudMoveChatFragment.TYPE_SAVE, null));
					}
				} else if (item.getItemId() == R.id.menu_chat_cloudFile_downLoad) {
					if (message.getCloudFile() != null) {
						// A cloud file with no download path cannot be fetched. Returning false
						// marks the item as not handled.
						if (message.getCloudFile().getPath() == null) {
							ToastUtils.getInstance(getActivity()).show("文件已损坏");
							return false;
						}
						final List<TransferFile> transferFiles = new ArrayList<>();
						DownloadTransferFile transferFile = new DownloadTransferFile();
						CloudFile cloudFile = message.getCloudFile();
						// Only the last path component of the cloud name is used, which keeps the
						// download inside the save folder. For example "docs/report.pdf" becomes
						// "report.pdf", while a name that reduces to ".", ".." or the empty string
						// falls back to the file's UUID.
						String localFileName = new File(String.valueOf(cloudFile.getName())).getName();
						if (".".equals(localFileName) || "..".equals(localFileName) || localFileName.isEmpty()) {
							localFileName = "" + cloudFile.getUuid();
						}
						transferFile.setFilePath(FileUtils.getFilePath(App.getSaveFolder().getPath() + "/" + localFileName));
						transferFile.setName(FileUtils.getFileName(App.getSaveFolder().getPath() + "/" + localFileName, localFileName));
						transferFile.setUrl(cloudFile.getPath());
						transferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
						// Every download gets its own random task id, so downloading the same file
						// twice creates two tasks.
						transferFile.setTaskId("" + UUID.randomUUID()); // 随机的
						transferFile.setCloudFileId("" + cloudFile.getUuid());
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date();
						String str = formatter.format(curDate);
						transferFile.setCreateTime(str);
						transferFile.setLength(cloudFile.getLength());
						transferFiles.add(transferFile);
						if (transferFiles.size() != 0) {
							// The task list opens 200 ms later with the single download task.
							postDelayed(new Runnable() {
								@Override
								public void run() {
									startFragment(new TaskListFragment(transferFiles, false) {
										@Override
										protected boolean hasActionBar() {
											return true;
										}

										@Override
										public String getTitle(Context context) {
											return "任务列表";
										}
									});
								}
							}, 200);
						}

					}
				} else if (item.getItemId() == R.id.menu_chat_zhuanfa) {
					// 打开通讯录
					selectUserFragment = new SelectContactsFragment(0) {
						// The contact picker returns the chosen targets under "shareUsers". Each
						// target gets a new copy of the message with a fresh UUID and the current
						// user as sender, sent through sendMessageProtocol. Nothing is added to
						// this conversation's list.
						@Override
						protected void finishForResult(Bundle bundle) {
							super.finishForResult(bundle);

							List<ShareUser> shareUsers = (List<ShareUser>) bundle.getSerializable("shareUsers");
							if (shareUsers == null || shareUsers.size() == 0) {
								return;
							}

							// Type 0 entries are single users and type 1 entries are chat groups;
							// entries of any other type are ignored.
							for (int i = 0; i < shareUsers.size(); i++) {
								if (shareUsers.get(i).getType() == 0) {

									Users users = shareUsers.get(i).getUser();
									// Forwarding to oneself is skipped, so choosing only yourself
									// sends nothing.
									if (users.getColUid() != App.getInstance(ChatFragment.this.getActivity()).getLoginUsers().getColUid()) {
										Message messageNew = new Message();
										if (message.getContent() != null) {
											messageNew.setContent(message.getContent());
										}
										if (message.getAttachment() != null) {
											MessageAttachMent attachMent = new MessageAttachMent();
											if (message.getAttachment().getAddress() != null) {
												attachMent.setAddress(message.getAttachment().getAddress());
											}
											if (message.getAttachment().getContent() != null) {
												attachMent.setContent(message.getAttachment().getContent());
											}
											// A zero attachment type is not copied, which leaves
											// the new attachment with its own default type. The
											// new attachment is stamped with the current time and
											// the current user.
											if (message.getAttachment().getType() != 0) {
												attachMent.setType(message.getAttachment().getType());
											}
											if (message.getAttachment().getCover() != null) {
												attachMent.setCover(message.getAttachment().getCover());
											}
											attachMent.setCreateTime(new Timestamp(System.currentTimeMillis()));
											attachMent.setUser(App.getInstance(ChatFragment.this.getActivity()).getLoginUsers());
											messageNew.setAttachment(attachMent);
										}
										if (message.getRedEnvelopes() != null) {
											messageNew.setRedEnvelopes(message.getRedEnvelopes());
										}
										if (message.getCloudFile() != null) {
											messageNew.setCloudFile(message.getCloudFile());
										}
										if (message.getExpressionItem() != null) {
											messageNew.setExpressionItem(message.getExpressionItem());
										}
										messageNew.setUuid(UUID.randomUUID().toString());
										messageNew.setFromUser(App.getInstance(ChatFragment.this.getActivity()).getLoginUsers());
										messageNew.setState(Message.STATE_SENDING);
										messageNew.setToType(Message.TO_TYPE_USER);
										messageNew.setCommand("message");
										messageNew.setToUser(users);
										messageNew.setToId(users.getColUid());
										messageNew.setCreateTime(new Timestamp(System.currentTimeMillis()));
										MessageProtocol pro = new MessageProtocol("message");
										pro.put("message", messageNew);
										ChatFragment.this.sendMessageProtocol(pro);
									}
								} else if (shareUsers.get(i).getType() == 1) {
									ChatGroup group = shareUsers.get(i).getChatGroup();
									if (group != null) {
										Message messageNew = new Message();
										if (message.getContent() != null) {
											messageNew.setContent(message.getContent());
										}
										if (message.getAttachment() != null) {
											MessageAttachMent attachMent = new MessageAttachMent();
											if (message.getAttachment().getAddress() != null) {
												attachMent.setAddress(message.getAttachment().getAddress());
											}
											if (message.getAttachment().getContent() != null) {
												attachMent.setContent(message.getAttachment().getContent());
											}
											if (message.getAttachment().getType() != 0) {
												attachMent.setType(message.getAttachment().getType());
											}
											if (message.getAttachment().getCover() != null) {
												attachMent.setCover(message.getAttachment().getCover());
											}
											attachMent.setCreateTime(new Timestamp(System.currentTimeMillis()));
											attachMent.setUser(App.getInstance(ChatFragment.this.getActivity()).getLoginUsers());
											messageNew.setAttachment(attachMent);
										}
										if (message.getRedEnvelopes() != null) {
											messageNew.setRedEnvelopes(message.getRedEnvelopes());
										}
										if (message.getCloudFile() != null) {
											messageNew.setCloudFile(message.getCloudFile());
										}
										if (message.getExpressionItem() != null) {
											messageNew.setExpressionItem(message.getExpressionItem());
										}
										messageNew.setUuid(UUID.randomUUID().toString());
										messageNew.setFromUser(App.getInstance(ChatFragment.this.getActivity()).getLoginUsers());
										messageNew.setState(Message.STATE_SENDING);
										messageNew.setCommand("message");
										messageNew.setToType(Message.TO_TYPE_CHAT_GROUP);
										messageNew.setToId(group.getChatGroupId());
										messageNew.setToChatGroup(group);
										messageNew.setCreateTime(new Timestamp(System.currentTimeMillis()));
										MessageProtocol pro = new MessageProtocol("message");
										pro.put("message", messageNew);
										ChatFragment.this.sendMessageProtocol(pro);
									}

								}
							}
							// Any result other than exactly one target shows the success toast.
							// With exactly one target that is the current user, a question toast
							// is shown instead, because the loop above sent nothing.
							if (shareUsers.size() != 1) {
								ToastUtils.getInstance(ChatFragment.this.getActivity()).show("转发成功");
							} else if (shareUsers.size() == 1) {
								ShareUser shareUser = shareUsers.get(0);
								if (shareUser != null && shareUser.getType() == 0 && shareUser.getUser().getColUid() == App.getInstance(ChatFragment.this.getActivity()).getLoginUsers().getColUid()) {
									ToastUtils.getInstance(ChatFragment.this.getActivity()).show("自己给自己发消息吗?");
								} else {
									ToastUtils.getInstance(ChatFragment.this.getActivity()).show("转发成功");
								}

							}

						}
					};
					startFragment(selectUserFragment);

				} else if (item.getItemId() == R.id.menu_retract) {

					// Retract request: the loading dialog spans the call. On a true result the
					// message is deleted from the local database by UUID and removed from the list
					// if it is still there. On a network error the toast shows Volley's message.
					ObjectRequest<Boolean, QXResponse<Boolean>> objectRequest = new ObjectRequest<Boolean, QXResponse<Boolean>>() {
						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							dismissLoadingDialog();
							ToastUtils.getInstance(getActivity()).show(error.getMessage());
						}

						@Override
						public void onRequestStart() {
							super.onRequestStart();
							showLoadingDialog();
						}

						@Override
						public void onResponse(QXResponse<Boolean> response) {//撤回消息
							super.onResponse(response);
							dismissLoadingDialog();
							if (response.getResult()) {
								BusinessService.getInstance(getActivity()).deleteMessage(message.getUuid());
								if (mAdapter.getDatas().contains(message)) {
									mAdapter.remove(message);
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					};

					// The retract call identifies the message by the current user's uid and the
					// message UUID.
					WebService.getInsance(getActivity()).retractMessage(objectRequest, "" + App.getInstance(getActivity()).getLoginUsers().getColUid(), message.getUuid());
				}
				// Any item reaching the default branch with an Intent is reported as handled,
				// including ids matched by none of the branches above.
				flag = true;
				break;
		}
        return flag;  
    }


	/**
	 * Builds the emoticon pages for the current user and the grid of extra functions under the
	 * input bar, then routes recording and bar events back to this fragment.
	 */
	@SuppressLint("InflateParams")
	private void initFunctionToobar(){
		mToolbar.setBuilder(EmoticonsUtils.getSimpleBuilder(getActivity(),""+App.getInstance(getActivity()).getLoginUsers().getColUid()),true,""+App.getInstance(getActivity()).getLoginUsers().getColUid());

		LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View otherView = layoutInflater.inflate(R.layout.view_apps, null);
		mToolbar.add(otherView);
		GridView gv_apps = (GridView) otherView.findViewById(R.id.gv_apps);
		ArrayList<AppBean> mAppBeanList = new ArrayList<>();

		final String[] funcArray = getResources().getStringArray(R.array.apps_func);
		String[] funcIconArray = getResources().getStringArray(R.array.apps_func_icon);
		// The icon array is read with the same index as the function array, so it must be at least
		// as long.
		for (int i = 0; i < funcArray.length; i++) {
			AppBean appBean = new AppBean();
			appBean.setId(i);
			appBean.setIcon(funcIconArray[i]);
			appBean.setFuncName(funcArray[i]);
			mAppBeanList.add(appBean);
		}
		// In class the item at index 1 is removed twice. With four functions [A, B, C, D] the grid
		// becomes [A, D], and the positions in the click handler below refer to this shortened
		// list.
		if(App.getInstance(getActivity()).isInclass()){
			if(mAppBeanList.size() >=2)
				mAppBeanList.remove(1);
			if(mAppBeanList.size() >=2)
				mAppBeanList.remove(1);
		}
		AppsAdapter appsAdapter = new AppsAdapter(getActivity(), mAppBeanList);
		gv_apps.setAdapter(appsAdapter);
		gv_apps.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Students cannot use any function while a class is open.
				if(isStudent&&App.getInstance(getActivity()).isClassOpened()){
					ToastUtils.getInstance(getActivity()).show(getString(R.string.please_go_to_the_class_dont_talk));
				}else{
					// Position 0 opens the photo picker, which allows up to 6 photos. Students
					// first stop the face-sending service. During the lianmai state the camera is
					// disabled and the picker is told the user's role. Request code 0 returns
					// through onActivityResult's "photos" branch.
					if (position == 0){
						if(App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")){
							FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
						}
						Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
						intent.putExtra("key_max", 6);
						if(App.getInstance(getActivity()).isLianMaiState()){
							if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
								intent.putExtra("key_is_can_camera",false);
								intent.putExtra("isStudent", false);
							} else {
								intent.putExtra("key_is_can_camera",false);
								intent.putExtra("isStudent", true);
							}

						}
						startActivityForResult(intent, 0);
						// Jumps to the newest message. With the header counted, the last message
						// sits at list position datas.size(). For example, with 10 messages and
						// the header the list selects position 10; without the header it selects
						// 9.
						if(mList!=null){
							if(mList.getHeaderViewsCount() == 1){
								mList.setSelection(mAdapter.getDatas().size());
							}else if(mList.getHeaderViewsCount() == 0){
								mList.setSelection(mAdapter.getDatas().size()-1);
							}

						}
					}else if(position == 1){
						// Position 1 opens the file chooser only when external storage is mounted.
						// It uses request code 1, which onActivityResult handles in its file
						// branch.
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {// 如果SD存在；
							Intent intent_file = new Intent(getActivity(), FileChooseActivity.class);
							intent_file.putExtra("key_publish",50);
							intent_file.putExtra("chooseFileName", "发送");
							intent_file.putExtra("isHasPhoto",false);
							startActivityForResult(intent_file, 1);
						} else {
							ToastUtils.getInstance(getActivity()).show("没有找到sd卡");
						}
					}else if(position == 2){
						// Position 2 starts the video recorder without a request code. A recorded
						// video is turned into a message by the "smallVideo" branch of onReceive.
						Intent intent = new Intent(getActivity(), TiniVideoRecorderActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		mToolbar.setOnKeyBoardBarViewListener(this);
		// Finished recordings go through the overridable onFinishedRecord, so subclasses can
		// change how voice messages are sent.
		mToolbar.getRecordButton().setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				ChatFragment.this.onFinishedRecord(audioPath);
			}
		});
	}

	/**
	 * Opens the same photo picker as grid position 0, but only while the hosting activity is
	 * alive.
	 */
	@Override
	public void onClickPicture(){
		if(getActivity()!=null && !ActivityUtils.getInstance().isDead(getActivity())){
			if(App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("STUD")){
				FaceSendUtils.getInstance(getActivity()).stopFaceSendService(getActivity());
			}
			Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
			intent.putExtra("key_max", 6);
			if(App.getInstance(getActivity()).isLianMaiState()){
				if (App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")) {
					intent.putExtra("key_is_can_camera",false);
					intent.putExtra("isStudent", false);
				} else {
					intent.putExtra("key_is_can_camera",false);
					intent.putExtra("isStudent", true);
				}

			}
			startActivityForResult(intent, 0);
			if(mList!=null){
				if(mList.getHeaderViewsCount()==1){
					mList.setSelection(mAdapter.getDatas().size());
				}else if(mList.getHeaderViewsCount()==0){
					mList.setSelection(mAdapter.getDatas().size()-1);
				}

			}
		}
	}

	/**
	 * Builds a voice message whose type-2 attachment points at the local recording, sends it, then
	 * appends it to the list in the sending state. Students in an open class only get a toast.
	 */
	protected void onFinishedRecord(String audioPath) {

		if(isStudent&&App.getInstance(getActivity()).isClassOpened()){
			ToastUtils.getInstance(getActivity()).show(getString(R.string.please_go_to_the_class_dont_talk));
		}else{
			Message message = new Message();
			message.setCommand("message");
			message.setContent("");
			message.setCreateTime(new Date(System.currentTimeMillis()));
			message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
			message.setState(Message.STATE_SENDING);
			// The target type and id are read before the null check below, so
			// onCreateMessageToType must not return null here.
			message.setToType(onCreateMessageToType().getType());
			message.setToId(onCreateMessageToType().getToId());
			if (onCreateMessageToType() != null) {
				if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
					message.setToUser(onCreateMessageToType().getToUser());
				} else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
					message.setToChatGroup(onCreateMessageToType().getChatGroup());
				}
			}
			message.setUuid(UUID.randomUUID().toString());

			MessageAttachMent attachMent = new MessageAttachMent();
			attachMent.setAddress(audioPath);
			attachMent.setCreateTime(new Date(System.currentTimeMillis()));
			attachMent.setType(2);
			attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
			message.setAttachment(attachMent);

			AudioMessageProtocol protocol = new AudioMessageProtocol("message");
			protocol.put("message", message);
			sendAudioMessageProtocol(protocol);
			mAdapter.add(message);
		}
	}
	/**
	 * Describes the conversation target: type, target id and the user or group object. It is
	 * called many times per action, so every call should return the same target.
	 */
	protected abstract MessageToType onCreateMessageToType();
	/**
	 * Loads one page of history. Every call in this class passes a null page, and the results
	 * arrive in the shared request callback, which passes them to mAdapter.addAll with true.
	 */
	protected abstract void requestData(ObjectRequest<Message,QXResponse<List<Message>>>request,Pagination page);
	private SelectContactsFragment selectUserFragment;
	/**
	 * A RESULT_OK result carrying "photos" becomes one image message per photo. The file-chooser
	 * branch is reached only when the result code is not RESULT_OK and the request code is 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			// Each photo is sent 30 ms later as a separate message: a type-1 attachment at the
			// photo's original path, sent first and then appended to the list.
			final List<PhotoModel> photos = (List<PhotoModel>) data.getSerializableExtra("photos");
			if(photos!=null && photos.size()>0){
				postDelayed(new Runnable() {
					@Override
					public void run() {
						for (PhotoModel photo : photos) {
							Message message = new Message();
							message.setCommand("message");
							message.setContent("");
							message.setCreateTime(new Date(System.currentTimeMillis()));
							message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
							message.setState(Message.STATE_SENDING);
							message.setToType(onCreateMessageToType().getType());
							message.setToId(onCreateMessageToType().getToId());
							if(onCreateMessageToType() != null){
								if(onCreateMessageToType().getType() == Message.TO_TYPE_USER){
									message.setToUser(onCreateMessageToType().getToUser());
								}else if(onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP){
									message.setToChatGroup(onCreateMessageToType().getChatGroup());
								}
							}
							message.setUuid(UUID.randomUUID().toString());

							MessageAttachMent attachMent = new MessageAttachMent();
							attachMent.setAddress(photo.getOriginalPath());
							attachMent.setCreateTime(new Date(System.currentTimeMillis()));
							attachMent.setType(1);
							attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
							message.setAttachment(attachMent);
							ImageMessageProtocol protocol = new ImageMessageProtocol("message");
							protocol.put("message", message);
							sendImageMessageProtocol(protocol);
							mAdapter.add(message);
						}
					}
				}, 30);//延时执行
			}
		}else if(requestCode==1){
			// Without result data there is no file list to read, so the method stops.
			if(data==null){
				return;
			}
			// Each chosen path becomes one message. Images get a type-1 attachment, other files
			// get a new CloudFile with a random UUID and the size read from disk. Each message is
			// appended before it is sent, and an upload task linked to the message UUID is queued.
			ArrayList<String> files = (ArrayList<String>)data.getSerializableExtra("file");
			if(files != null && files.size() != 0){
				final ArrayList<TransferFile> transferFiles = new ArrayList<>();
				for (int i = 0; i < files.size(); i++) {
					Message message = new Message();
					message.setCommand("message");
					message.setContent(new File(files.get(i)).getName());
					message.setCreateTime(new Date(System.currentTimeMillis()));
					message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
					message.setState(Message.STATE_SENDING);
					message.setToType(onCreateMessageToType().getType());
					message.setToId(onCreateMessageToType().getToId());
					if(onCreateMessageToType() != null){
						if(onCreateMessageToType().getType() == Message.TO_TYPE_USER){
							message.setToUser(onCreateMessageToType().getToUser());
						}else if(onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP){
							message.setToChatGroup(onCreateMessageToType().getChatGroup());
						}
					}
					message.setUuid(UUID.randomUUID().toString());
					if(!App.isImageType(new File(files.get(i)).getName())){//如果不是图片
						CloudFile cloudFile = new CloudFile();
						cloudFile.setName(new File(files.get(i)).getName());
						cloudFile.setUuid(UUID.randomUUID().toString());
						cloudFile.setLength(new File(files.get(i)).length());
						cloudFile.setParentId(-2L);
						cloudFile.setCreateUid(App.getInstance(getActivity()).getLoginUsers().getColUid());
						cloudFile.setFileType(0);
						cloudFile.setSchoolId(App.getInstance(getActivity()).getLoginUsers().getSchoolId());
						message.setCloudFile(cloudFile);
					}else{//如果是图片
						MessageAttachMent attachMent = new MessageAttachMent();
						attachMent.setAddress(files.get(i));
						attachMent.setCreateTime(new Date(System.currentTimeMillis()));
						attachMent.setType(1);
						attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
						message.setAttachment(attachMent);
					}
					mAdapter.add(message);
					FileMessageProtocol protocol = new FileMessageProtocol("message");
					protocol.put("message",message);
					sendFileMessageProtocol(protocol);//发送文件消息
					UploadTransferFile transferFile =new UploadTransferFile();
					transferFile.setFilePath(files.get(i));
					transferFile.setName(new File(files.get(i)).getName());
					transferFile.setUrl(App.UPLOAD_URL_NEW);
					transferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
					transferFile.setTaskId(""+UUID.randomUUID()); // 随机的
					transferFile.setMessageUUID(message.getUuid()); //关联messageUUID
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate =	new Date();
					String str = formatter.format(curDate);
					transferFile.setCreateTime(str);
					transferFile.setLength(new File(files.get(i)).length());
					transferFiles.add(transferFile);
				}
				// All upload tasks of this batch open together in one TaskListFragment after 200
				// ms.
				if(transferFiles.size() != 0){
					postDelayed(new Runnable() {
						@Override
						public void run() {
						startFragment(new TaskListFragment(transferFiles,true) {

						});
						}
					},200);
				}

			}
		}
	}
	/**
	 * Handles local broadcasts. "command_teacher_upload_cancel" removes the first listed message
	 * whose UUID matches "removeMessageUUID". "smallVideo" turns a recorded clip into a video
	 * message plus an upload task.
	 */
	@Override
	public void onReceive(JsonProtocol data) {
		if(data.getCommand().equals("command_teacher_upload_cancel")){
			String removeMessageUUID = (String) data.get("removeMessageUUID");
			if(removeMessageUUID != null && !"".equals(removeMessageUUID)){
				for (int i = 0; i < mAdapter.getDatas().size(); i++) {
					Message message = mAdapter.getDatas().get(i);
					if(message.getUuid().equals(removeMessageUUID)){
						mAdapter.remove(message);
						return;
					}
				}
			}
		}else if(data.getCommand().equals("smallVideo")){
			// The video message stores the same local path as both address and saved address, with
			// type 3 and the given cover. It is appended before sending, and its upload task is
			// named "小视频".
			String  videoPath = (String)data.get("videoPath");
			String  cover = (String)data.get("cover");
			final ArrayList<TransferFile> transferFiles = new ArrayList<>();
			Message message = new Message();
			message.setCommand("message");
			message.setContent("");
			message.setCreateTime(new Date(System.currentTimeMillis()));
			message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
			message.setState(Message.STATE_SENDING);
			message.setToType(onCreateMessageToType().getType());
			message.setToId(onCreateMessageToType().getToId());
			if(onCreateMessageToType() != null){
				if(onCreateMessageToType().getType() == Message.TO_TYPE_USER){
					message.setToUser(onCreateMessageToType().getToUser());
				}else if(onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP){
					message.setToChatGroup(onCreateMessageToType().getChatGroup());
				}
			}
			message.setUuid(UUID.randomUUID().toString());//uuid先生成
			MessageAttachMent attachMent = new MessageAttachMent();
			attachMent.setAddress(videoPath);
			attachMent.setSavedAddress(videoPath);//videopath保存的是本地路径
			attachMent.setCreateTime(new Date(System.currentTimeMillis()));
			attachMent.setType(3);
			attachMent.setCover(cover);
			attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
			message.setAttachment(attachMent);
			mAdapter.add(message);
			VideoMessageProtocol protocol = new VideoMessageProtocol("message");
			protocol.put("message",message);
			sendVideoMessageProtocol(protocol);//发送视频消息
			UploadTransferFile transferFile =new UploadTransferFile();
			transferFile.setFilePath(videoPath);
			transferFile.setName("小视频");
			transferFile.setUrl(App.UPLOAD_URL_NEW);
			transferFile.setHostId(App.getInstance(getActivity()).getLoginUsers().getColUid());
			transferFile.setTaskId(""+UUID.randomUUID()); // 随机的
			transferFile.setMessageUUID(message.getUuid()); //关联messageUUID
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curDate =	new Date();
			String str = formatter.format(curDate);
			transferFile.setCreateTime(str);
			transferFile.setLength(new File(videoPath).length());
			transferFiles.add(transferFile);
			if(transferFiles.size() != 0){
				postDelayed(new Runnable() {
					@Override
					public void run() {
					startFragment(new TaskListFragment(transferFiles,true) {

					});
					}
				},200);
			}
		}
	}

	/**
	 * The four media send hooks below all send through the shared MsgConnection by default.
	 * Subclasses can override them to route messages differently.
	 */
	protected void sendImageMessageProtocol(ImageMessageProtocol protocol) {
		MsgConnection.getInstance(getActivity()).send(protocol);
	}

	protected void sendVideoMessageProtocol(VideoMessageProtocol protocol) {
		MsgConnection.getInstance(getActivity()).send(protocol);
	}

	protected void sendFileMessageProtocol(FileMessageProtocol protocol) {
		MsgConnection.getInstance(getActivity()).send(protocol);
	}

	protected void sendAudioMessageProtocol(AudioMessageProtocol protocol) {
		MsgConnection.getInstance(getActivity()).send(protocol);
	}

	/**
	 * 更新徽章
	 */
	protected void updateBadge(){
		// Clears the unread badge of this conversation: by the partner's uid for a user chat, or
		// by the group id for a group chat, plus the partner's uid when a group target also
		// carries a user.
		if(onCreateMessageToType()!=null){
			if(onCreateMessageToType().getType()== Message.TO_TYPE_USER){
				BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToUser().getColUid(),SaveBadgeUtils.TYPE_USER);
			}else if(onCreateMessageToType().getType()==Message.TO_TYPE_CHAT_GROUP){
				BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToId(),SaveBadgeUtils.TYPE_GROUP);
				if(onCreateMessageToType().getToUser()!=null){
					BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToUser().getColUid(),SaveBadgeUtils.TYPE_USER);
				}
			}else if(onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP){
				BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToId(),SaveBadgeUtils.TYPE_GROUP);
			}
		}
	}

	/**
	 * 隐藏Header View
	 */
	public void hideLoadingHeaderView(){
		// Hides the header, and with it the paging spinner.
		if(headView!=null){
			headView.setVisibility(View.GONE);
		}
	}

	/**
	 * Screen orientation recorded in onPause, compared in onResume.
	 */
	int orientationNum = 0;
	/**
	 * 屏幕方向改变后刷新界面
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Outside class, a changed orientation rebuilds the view after 100 ms through detach and
		// reattach. On the first resume orientationNum is still 0, which matches neither
		// ORIENTATION_PORTRAIT (1) nor ORIENTATION_LANDSCAPE (2), so a visible fragment goes
		// through one rebuild.
		if(!App.getInstance(App.getContext()).isInclass() &&
				orientationNum != App.getContext().getResources().getConfiguration().orientation){
			// A hidden fragment returns here and so also skips hiding the emoticon panel below.
			if(!isVisible()){
				return;
			}
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if(getActivity()==null){
						return;
					}
					FragmentManager manager = getActivity().getSupportFragmentManager();
					if(manager != null){
						try {
							App.checkOnsaved(manager);
							isDetached = true;
							manager.beginTransaction().detach(ChatFragment.this).attach(ChatFragment.this).commitAllowingStateLoss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 100);
		}
		mToolbar.hideAutoView();

	}

	@Override
	protected String onCreateEmptyMessage() {
		return ResUtils.getString(R.string.no_chat_content);
	}

	/**
	 * 如果需要修改聊天信息的UI， 可修改这个对象的getview。 重写adapterDataNotify事件，在更新数据的时候刷新UI，
	 *
	 * @return
	 */
	protected ChatAdapter onCreateChatAdapter() {
		// Online-class conversations get the adapter built with true, all others with false. Both
		// override notifyDataSetChanged to call the adapterDataNotify hook and to show the empty
		// view when the list has no rows or hide it otherwise.
		if(onCreateMessageToType() != null && onCreateMessageToType().getType() == Message.TO_TYPE_ONLINE_CLASS){
			return  new ChatAdapter(mList,true){
				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
						ChatFragment.this.adapterDataNotify();
						if (getCount()==0){
							ChatFragment.this.showEmptyView();
						}else{
							ChatFragment.this.dismissEmptyView();
						}
				}
			};
		}else{
			return  new ChatAdapter(mList,false){
				@Override
				public void notifyDataSetChanged() {
					super.notifyDataSetChanged();
						ChatFragment.this.adapterDataNotify();
						if (getCount()==0){
							ChatFragment.this.showEmptyView();
						}else{
							ChatFragment.this.dismissEmptyView();
						}
				}
			};
		}

	}
	/**
	 * Hook that runs after every adapter refresh; empty by default.
	 */
	public void  adapterDataNotify(){

	}

	/**
	 * One shared callback for every history page request. It sets requsting on start and clears it
	 * on success or error, and it hides the spinner in both cases.
	 */
	private ObjectRequest<Message,QXResponse<List<Message>>> request = new ObjectRequest<Message,QXResponse<List<Message>>>() {
		@Override
		public void onRequestStart() {
			requsting = true;
		}
		@Override
		public void onErrorResponse(VolleyError error) {
			requsting = false;
			pb.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onResponse(QXResponse<List<Message>> response) {
			requsting = false;
			pb.setVisibility(View.INVISIBLE);
			dismissLoadingDialog();
			// An empty or null page sets hasMoreData to false for good, which stops both the
			// scroll and the touch loader. An error leaves hasMoreData unchanged, so the next pull
			// can retry.
			if(response.getResult()==null || response.getResult().size()==0){
				hasMoreData = false;
			}else{
				mAdapter.addAll(response.getResult(), true);
			}
		}
	};

	/**
	 * Stays true until a page comes back empty.
	 */
	private boolean hasMoreData = true;
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// The student flag comes only from the application package name.
		isStudent = getActivity().getPackageName().equals("com.valdavio.littleant.student");
		initFunctionToobar();

		if(hasActionBar()){
			getRightLogo().setOnClickListener(this);
		}
		if(hasActionBar()){
			// Group chats show a settings icon in the action bar, while user chats hide the
			// right-hand text. In both cases the right logo's clicks go to onClick.
			if(onCreateMessageToType().getType()==Message.TO_TYPE_CHAT_GROUP){
				setRightLogo(R.drawable.icon_setting_experssion);
				getRightLogo().setOnClickListener(this);
			}else if(onCreateMessageToType().getType()==Message.TO_TYPE_USER){
				getRightText().setVisibility(View.GONE);
				getRightLogo().setOnClickListener(this);
			}
		}
		// A saved non-empty draft for this target id is restored into the input field through
		// setBrowText. Pending notifications for the group or the partner are then cleared, using
		// the id cast to int as the notification tag.
		if(onCreateMessageToType()!=null){
			if (!"".equals(SaveChatDraftUtils.getInstance(getActivity()).getUserChatDraftContent(""+onCreateMessageToType().getToId()))) {
				TextBrowUtils.getInstance(getActivity()).setBrowText(mToolbar.getEt_chat(),SaveChatDraftUtils.getInstance(getActivity()).getUserChatDraftContent(""+onCreateMessageToType().getToId()));
			}
			if(onCreateMessageToType().getType()==Message.TO_TYPE_CHAT_GROUP){
				if(onCreateMessageToType().getChatGroup()!=null){
					NotificationUtils.clearAllTagNotifications(getActivity(),(int) onCreateMessageToType().getChatGroup().getChatGroupId());
				}

			}
			else if(onCreateMessageToType().getType()==Message.TO_TYPE_USER){
				if(onCreateMessageToType().getToUser()!=null){
					NotificationUtils.clearAllTagNotifications(getActivity(), (int) onCreateMessageToType().getToUser().getColUid());
				}
			}
		}

		//布局变化时发送已读
		mList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			// Every layout change of the list sends read receipts for newly visible messages,
			// except in online-class conversations.
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if(onCreateMessageToType()!=null){
					if(onCreateMessageToType().getType() != Message.TO_TYPE_ONLINE_CLASS){
						readAndSendMessage();
					}
				}else{
					readAndSendMessage();
				}
			}
		});

		// On the first pass only, the receivers, the socket listener and the adapter with all its
		// click handlers are set up, and the first page is requested.
		if (mIsFirst) {
			registerLayoutChangeReceiver();
			addOnBroadcastRecieverListener(this);

			MsgConnection.getInstance(getActivity()).addWSListener(this);
			mAdapter = onCreateChatAdapter();
			mAdapter.setOnDingClickListener(new MyDingClick());

			// Tapping an avatar does nothing in class. Otherwise teachers open MySelfSpaceFragment
			// and students open StudentSelfSpaceFragment; other user types are ignored.
			mAdapter.setOnClickAvatarListener(new ChatAdapter.OnClickAvatarListener() {
				@Override
				public void onclickAvatar(Message message) {
					if(App.getInstance(getActivity()).isInclass()){
						return;
					}
					if(message.getFromUser()!=null){
						if(message.getFromUser().getColUtype().equals("TEAC")){
							startFragment(new MySelfSpaceFragment(message.getFromUser(),true));
						}else if(message.getFromUser().getColUtype().equals("STUD")){
							startFragment(new StudentSelfSpaceFragment(message.getFromUser(),true));
						}
					}

				}
			});

			// Opens a two-tab pager of readers for the tapped message, built from
			// MessageReadUserFragment with "0" and "1". Each tab refreshes the pager indicator
			// when its data changes.
			mAdapter.setOnClickMessageReaderUserListener(new ChatAdapter.OnClickMessageReaderUserListener() {
				@Override
					public void onClickMessageReaderUser(final String messageUUID) {
					startFragment(new PagerFragment(){
						@Override
						public void onPagerPrepared(Bundle savedInstanceState) {
							MessageReadUserFragment fragment1 = new MessageReadUserFragment(messageUUID,"0"){
								@Override
								protected boolean hasActionBar() {
									return false;
								}
							};
							fragment1.setOnNotifyIndicatorListener(new MessageReadUserFragment.OnNotifyIndicatorListener() {
								@Override
								public void onNotifyIndicator() {
									mIndicator.notifyDataSetChanged();
								}
							});
							addFragment(fragment1);

							MessageReadUserFragment fragment2 = new MessageReadUserFragment(messageUUID,"1"){
								@Override
								protected boolean hasActionBar() {
									return false;
								}
							};
							fragment2.setOnNotifyIndicatorListener(new MessageReadUserFragment.OnNotifyIndicatorListener() {
								@Override
								public void onNotifyIndicator() {
									mIndicator.notifyDataSetChanged();
								}
							});
							addFragment(fragment2);
						}

						@Override
						protected boolean hasIndicator() {
							return true;
						}

						@Override
						protected boolean hasActionBar() {
							return true;
						}

						@Override
						public String getTitle(Context context) {
							return "消息读取信息";
						}
					});
				}
			});

			mAdapter.setOnWebClickListener(new ChatAdapter.OnWebClick() {

				@Override
				public void onclick(String response) {
					// When patternUrl finds a link, it opens in a WebView. Otherwise a digits-only
					// text of at least four characters is offered to the dialer: "1234" dials,
					// while "123" and "12a4" do nothing.
					if(!"".equals(TextViewUtils.getInstance().patternUrl(response))){
						String patternUrl = TextViewUtils.getInstance().patternUrl(response);
						if(!"".equals(patternUrl)){
							startFragment(new WebViewFragment(patternUrl));
						}
					}else{
						if(isNumeric(response)){
							if(response.length()>=4){
								call(response);
							}
						}
					}

				}
			});

			// Tapping a message dispatches on its content. Attachment types 2, 4, 3 and 1 are
			// voice, web link, video and image; red envelopes and cloud files are checked after
			// attachments.
			mAdapter.setOnMessageClickListener(new ChatAdapter.OnMessageClickListener() {

				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onMessageClick(final Message message,int position) {
					final MessageAttachMent attachMent = message.getAttachment();
					final CloudFile cloudFile = message.getCloudFile();
					if(attachMent!=null){//音频、视频、图片
						if(attachMent.getType() == 2){
							startOrStopAudioPlaying(attachMent);
						}else if (attachMent.getType()==4){
							final String path = attachMent.getAddress();
							// Links starting with DUEL_BUSNUSS open DuelWebFragment, with the play
							// type set when the message text is one of the two recognised names.
							// Any other link opens a plain WebView.
							if (path.startsWith(DUEL_BUSNUSS)){//决斗模块
								DuelWebFragment duelWebFragment = new DuelWebFragment(path);
								if ("决斗".equals(message.getContent())){
									duelWebFragment.setPlayType("决斗");
								}else if ("万箭齐发".equals(message.getContent())){
									duelWebFragment.setPlayType("万箭齐发");
								}
								startFragment(duelWebFragment);
							}else{
								startFragment(new WebViewFragment(path));
							}

						}else if(attachMent.getType() == 3){
							final String vedioUrl = attachMent.getAddress();
							Log.d("kk", "onMessageClick: "+vedioUrl);
							if (vedioUrl==null||"".equals(vedioUrl)){
								return;
							}
							// A video whose saved local file still exists plays from disk.
							// Otherwise it is downloaded in the background first.
							if ((attachMent.getSavedAddress()!=null&&!"".equals(attachMent.getSavedAddress()))&&new File(attachMent.getSavedAddress()).exists()){//视频本地地址存在，则跳到视频播放页面
								startFragment(new TiniVideoPreViewFragment(attachMent.getSavedAddress()));
							}else{
								// Downloads into the audio folder under the URL's last path
								// segment. On success the saved path is written to the database
								// and to every listed copy of the message, and then the local file
								// is previewed; on failure the remote address is previewed.
								new ExAsyncTask<String>() {
									@Override
									public void onPreExecute() {
										super.onPreExecute();
										showLoading();
									}
									@Override
									public String doInBackground() {
										File file = new File(App.getSaveAudiosFolder(),new File(attachMent.getAddress()).getName());
										download(vedioUrl, file.getAbsolutePath());
										// download deletes the target file when it fails, so the
										// file's existence tells success from failure here.
										return file.exists() ? file.getAbsolutePath() : null;
									}
									@Override
									public void onPostExecute(String arg0) {
										super.onPostExecute(arg0);
										dismissLoading();
										if (arg0!=null&&!"".equals(arg0)){
											/**
											 * 1.更新本地数据库
											 * 2.更新列表中存的对象
											 * 3.跳入预览界面
											 */
											BusinessService.getInstance(getActivity()).updateMessageAttachMentSavedAddressByUUID(arg0,message.getUuid());
											for (int i = 0; i < mAdapter.getDatas().size(); i++) {
												if (mAdapter.getDatas().get(i).getUuid().equals(message.getUuid())){
													mAdapter.getDatas().get(i).getAttachment().setSavedAddress(arg0);
												}
											}
											mAdapter.notifyDataSetChanged();
											startFragment(new TiniVideoPreViewFragment(arg0));
										}else{
											startFragment(new TiniVideoPreViewFragment(attachMent.getAddress()));
										}
									}
								}.execute();
							}

						}else if(attachMent.getType() == 1){
							// In class every image in the list opens through showAdapterImages.
							// Outside class only delivered images with an http address open, while
							// local images still being sent do nothing.
							if(App.getInstance(getActivity()).isInclass()){
								showAdapterImages(message);
							}else if(message.getState()==Message.STATE_SEND_OK && attachMent.getAddress().contains("http")){//云端图片，跳转到图片浏览器
								// Converts the adapter position to a child index: add one for the
								// header, then subtract the first visible position. For example,
								// position 5 with the first visible row at 3 gives child 3.
								View v = mList.getChildAt(position-mList.getFirstVisiblePosition()+1);
								ImageView image = (ImageView)v.findViewById(R.id.image_view);
								checkPhoto(position,attachMent.getAddress(),image);
							}
						}
					}else if(message.getRedEnvelopes()!=null){//红包消息
						// The sender's own red envelope opens its details at once. For anyone else
						// the current status is fetched, written into the listed message, and then
						// decides between the claim popup, the expired popup or the details.
						if (message.getFromUser().getColUid()==App.getInstance(getActivity()).getLoginUsers().getColUid()){
							startFragment(new SelfRedEnvelopesClickFragment(message.getRedEnvelopes()));
						}else{
							WebService.getInsance(getActivity()).getRedEnvelopesByUUID(new ObjectRequest<RedEnvelopes, QXResponse<RedEnvelopes>>(){
								@Override
								public void onRequestStart() {
									super.onRequestStart();
									showLoading();
								}

								@Override
								public void onResponse(QXResponse<RedEnvelopes> response) {
									super.onResponse(response);
									dismissLoading();
									message.getRedEnvelopes().setStatus(response.getResult().getStatus());
									if(message.getRedEnvelopes().getStatus()==1){ //未领取
										showPopupWindow(message.getRedEnvelopes(),false);
									}else if(message.getRedEnvelopes().getStatus()==2){ //已过期
										showPopupWindow(message.getRedEnvelopes(),true);
									}else if(message.getRedEnvelopes().getStatus()==3){ //已领取
										startFragment(new SelfRedEnvelopesClickFragment(response.getResult()));
									}
								}

								@Override
								public void onErrorResponse(VolleyError error) {
									super.onErrorResponse(error);
									dismissLoading();
									ToastUtils.getInstance(getActivity()).show("失败");
								}
							},""+message.getRedEnvelopes().getUuid());
						}

					}else if(cloudFile!=null){//网盘click事件
						// A cloud file still being sent opens the task list. A delivered one is
						// chosen by extension: video and music open the mobile show page, images
						// open the photo viewer (or nothing without a path), and anything else
						// opens the generic show page. Each page URL is built from the file UUID
						// and the current user's uid.
						if(message.getState()==Message.STATE_SENDING){
							startFragment(new TaskListFragment((List<TransferFile>) null,true));
						}else if(message.getState() ==Message.STATE_SEND_OK){//正常
							if(isMovie(cloudFile.getName())){//视频
								startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShowMobile/" + cloudFile.getUuid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()) {
									@Override
									public boolean refreshable() {
										return false;
									}
								});
							}else if(AntCloudFileFragment.isMusic(cloudFile.getName())){//音频文件
								startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShowMobile/" + cloudFile.getUuid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()) {
									@Override
									public boolean refreshable() {
										return false;
									}
								});
							}else if(App.isImageType(cloudFile.getName())){//图片
								ArrayList<String> strings = new ArrayList<String>();
								if(cloudFile.getPath()==null || cloudFile.getPath().equals("")){
									return;
								}
								strings.add(cloudFile.getPath());

								startFragment(new NotesPhotoFragment(strings, cloudFile.getPath()));
							}else{
								startFragment(new WebViewFragment(App.PHONE_SERVICE_ROOT + "/cloudFile/cloudFileShow/" + cloudFile.getUuid() + "/" + App.getInstance(getActivity()).getLoginUsers().getColUid()){
									@Override
									public boolean refreshable(){
										return false;
									}
								});
							}
						}
					}

				}

			});

			
			mList.setAdapter(mAdapter);

			// The first page is requested only if no request is already running.
			if(!requsting){
				requestData(request, null);
			}
			mIsFirst = false;
		} else {

			// After a detach/attach the existing adapter is pointed at the new ListView and
			// redrawn, so the loaded messages survive the rebuild.
			mAdapter.setListView(mList);
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}

		// Cleared last, once the view is fully rebound.
		isDetached = false;

	}

	/**
	 * @param url 下载地址
	 * @param to 保存路径
	 */
	private void download(String url,String to){
		// Copies the URL's response body to the target path in 1 KB chunks. Any exception deletes
		// the target file, so a partial download is never left behind. It runs on the caller's
		// thread, here the background step of an ExAsyncTask.
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL  urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			conn.connect();
			in = conn.getInputStream();
			out = new FileOutputStream(to);
			byte[] buf = new byte[1024];
			int len;
			while((len=in.read(buf))!=-1){
				out.write(buf, 0,len);
				}
			out.flush();
		} catch (Exception e) {
			new File(to).delete();
		}finally{
			// Errors while closing are ignored, including the case where the input stream was
			// never opened.
			try {in.close();} catch (Exception e2) {}
			if (out!=null){
				try {out.close();} catch (IOException e) {}
			}
		}
	}

	/**
	 * Case-insensitive check for the 3gp, mp4 and f4v extensions; for example "Clip.MP4" is true
	 * and null is false.
	 */
	public static boolean isMovie(String path) {
		boolean flag = false;
		if (path != null) {
			path = path.toLowerCase();
			if (path.endsWith(".3gp") || path.endsWith(".mp4") || path.endsWith(".f4v")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Case-insensitive check for mp3, amr, wav and aac; null gives false.
	 */
	public static boolean isMusic(String path) {
		boolean flag = false;
		if (path != null) {
			path = path.toLowerCase();
			if (path.endsWith(".mp3") || path.endsWith(".amr") || path.endsWith(".wav") || path.endsWith(".aac")) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * The whole string must consist of ASCII digits. The pattern also matches the empty string,
	 * which is why the caller additionally requires at least four characters.
	 */
	public boolean isNumeric(String str){  
		  Pattern pattern = Pattern.compile("[0-9]*");  
		   Matcher isNum = pattern.matcher(str);  
		    return isNum.matches();
	}
	
	/**
	 * Tablets only get a toast. Phones open the dialer with the number filled in; ACTION_DIAL does
	 * not place the call itself.
	 */
	private void call(String phoneNum){
		if(App.isTablet(getActivity())){
			ToastUtils.getInstance(getActivity()).show("暂不支持拨打...");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNum));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/***
	 * 是否注册布局变化广播，默认为false
	 * @return
	 */
	public boolean isRegisterLayoutChangeReceiver() {
		// Subclasses return true to receive "layoutChanged" broadcasts.
		return false;
	}

	/**
	 * 注册布局变化广播
	 */
	protected void registerLayoutChangeReceiver() {
		// Registers only when the subclass opts in. The receiver field therefore stays null
		// otherwise, and onDestroy relies on that to decide whether to unregister.
		if(!isRegisterLayoutChangeReceiver()) {
			return;
		}
		layoutChangeReceiver = new LayoutChangeReceiver();
		getActivity().registerReceiver(layoutChangeReceiver, new IntentFilter("layoutChanged"));
	}
	private LayoutChangeReceiver layoutChangeReceiver;
	/**
	 * On a "layoutChanged" broadcast the input bar's stored heights are reset, and the last row is
	 * selected on the next UI loop.
	 */
	public class LayoutChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			mToolbar.resetHeightList();
			post(new Runnable() {
				@Override
				public void run() {
					mList.setSelection(mList.getCount() - 1);
				}
			});
		}
	}


	/**
	 * 展示每一个图片
	 */
	protected void showAdapterImages(Message message){
		// Without a competition, or for a student, all image addresses in the list open in the
		// photo viewer, starting at the tapped image.
		if(message.getCompetition()==null || isStudent){
			ArrayList<String> data_string = new ArrayList<String>(); //图片数组
			final List<Message> datas = mAdapter.getDatas();
			if(datas.size()>0){
				for (int i = 0; i < datas.size(); i++) {
					MessageAttachMent att = datas.get(i).getAttachment();
					if (att != null && att.getType() == 1) {
						data_string.add(att.getAddress());
					}
				}
			}
			addContentFragment(new NotesPhotoFragment(data_string, message.getAttachment().getAddress()));
		}else{
			// For a competition image, the images of the same competition sent by other users open
			// in CompetitionImageShowFragment, which reuses this conversation's target. If there
			// are none, it falls back to the plain image viewer.
			long comid = message.getCompetition().getId();
			List<Message> cpmts = new ArrayList<Message>();
			for (Message msg : mAdapter.getDatas()) {
				if(msg.getAttachment()!=null && msg.getAttachment().getType()==1
						&& msg.getCompetition()!=null && msg.getCompetition().getId()==comid
						&& msg.getFromUser().getColUid()!=App.getInstance(getActivity()).getLoginUsers().getColUid()){
					cpmts.add(msg);
				}
			}
			if(cpmts.size()>0){
				addContentFragment(new CompetitionImageShowFragment(cpmts){
					@Override
					protected MessageToType onCreateMessageToType() {
						return ChatFragment.this.onCreateMessageToType();
					}
				});
			}else{
				ArrayList<String> data_string = new ArrayList<String>(); //图片数组
				if(mAdapter.getDatas().size()>0){
					List<Message> datas = mAdapter.getDatas();
					for (int i = 0; i < datas.size(); i++) {
						MessageAttachMent att = datas.get(i).getAttachment();
						if (att != null && att.getType() == 1) {
							data_string.add(att.getAddress());
						}
					}
				}
				addContentFragment(new NotesPhotoFragment(data_string, message.getAttachment().getAddress()));
			}
		}
		
		
	}

	/**
	 * Stores the orientation before pausing, so onResume can detect a rotation that happened while
	 * the fragment was in the background.
	 */
	@Override
	public void onPause() {
		orientationNum = App.getContext().getResources().getConfiguration().orientation;
		Log.d("xgw2", "onPause:" + orientationNum);
		super.onPause();
	}

	/**
	 * Y coordinate of the latest ACTION_DOWN, used by ListTouchListener to measure a downward
	 * drag.
	 */
	private int startY;

	/**
	 * 停止播放音频
	 */
	private void stopAllAudioPlaying(){
		// Stops the shared player and clears the playing flag of every voice attachment in the
		// list, so no row keeps showing a playing state.
		AudioPlayer.getInstance().stopPlay();
		List<MessageAttachMent> ats = mAdapter.getAudioAttachMents();
		for (MessageAttachMent ment : ats) {
			ment.setPlaying(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 播放或停止播放
	 * @param attachMent
	 */
	private void startOrStopAudioPlaying(final MessageAttachMent attachMent){
		// Plays the saved local file when there is one, otherwise the remote address.
		if(attachMent.getType()==2){
			String audio = attachMent.getSavedAddress();
			if(audio==null){
				audio = attachMent.getAddress();
			}
			if(audio!=null){
				// While something is playing, everything is stopped first. Playback restarts only
				// when a different clip was tapped, so tapping the playing clip again just stops
				// it.
				if(AudioPlayer.getInstance().isPlaying()){
					stopAllAudioPlaying();
					if(!AudioPlayer.getInstance().getPlayUrl().equals(audio)){
						AudioPlayer.getInstance().startPlay(audio, new AudioPlayListener() {
							@Override
							public void onStart() {
								attachMent.setPlaying(true);
								mAdapter.notifyDataSetChanged();
							}
							@Override
							public void onError() {
								stopAllAudioPlaying();
								mAdapter.notifyDataSetChanged();
							}
							@Override
							public void onComplete() {
								stopAllAudioPlaying();
								mAdapter.notifyDataSetChanged();
							}
						});
					}
				} else{
					// The attachment is marked as playing only once playback actually starts; an
					// error or the end of playback clears every flag again.
					AudioPlayer.getInstance().startPlay(audio, new AudioPlayListener() {
						@Override
						public void onStart() {
							attachMent.setPlaying(true);
							mAdapter.notifyDataSetChanged();
						}
						@Override
						public void onError() {
							stopAllAudioPlaying();
							mAdapter.notifyDataSetChanged();
						}
						@Override
						public void onComplete() {
							stopAllAudioPlaying();
							mAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}
	}
	@Override
	protected boolean hasActionBar() {
		return true;
	}

	/**
	 * Detaches from the socket and, outside class, clears the stored badge count of this
	 * conversation before refreshing the badges. The layout receiver is unregistered only if it
	 * was registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MsgConnection.getInstance(getActivity()).removeWSListener(this);

		if(!App.getInstance(getActivity()).isInclass() && onCreateMessageToType()!=null){
			if(onCreateMessageToType().getType()==Message.TO_TYPE_USER){
				SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(onCreateMessageToType().getToUser().getColUid(), SaveBadgeUtils.TYPE_USER);
			}else if(onCreateMessageToType().getType()==Message.TO_TYPE_CHAT_GROUP){
				SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(onCreateMessageToType().getToId(), SaveBadgeUtils.TYPE_GROUP);
			}
		}
		updateBadge();
		if(layoutChangeReceiver!=null)
			getActivity().unregisterReceiver(layoutChangeReceiver);
	}
	/**
	 * Group chats use the group name and every other type uses the partner's user name, so the
	 * matching object must be present.
	 */
	@Override
	public String getTitle(Context context) {
		return onCreateMessageToType().getType()==Message.TO_TYPE_CHAT_GROUP?onCreateMessageToType().getChatGroup().getName():onCreateMessageToType().getToUser().getUserName();
	}


	/**
	 * Dispatches socket commands by name. Only commands that affect this conversation's list or
	 * dialogs are handled.
	 */
	@Override
	public void onMessage(JsonProtocol protocol) {

		// In a user chat, a typing notice from the partner addressed to the current user adds
		// "-正在输入..." to the title, and the end of typing restores the normal title.
		if(protocol.getCommand().equals("typing")){
			if(onCreateMessageToType().getType()==Message.TO_TYPE_USER){
				Users chatUser = onCreateMessageToType().getToUser();
				Integer toUid = protocol.getObject("toUserId", Integer.class);
				Integer fromUid = protocol.getObject("fromUserId", Integer.class);
				if(fromUid != null && fromUid == chatUser.getColUid() && toUid == App.getInstance(getActivity()).getLoginUsers().getColUid()){
					boolean typping = (Boolean)protocol.get("typing");
					setTitle( typping? (chatUser.getUserName()+"-正在输入...") : getTitle(getActivity()));
				}
			}
		}else if(protocol.getCommand().equals("messageSendFailed")){
			// A failed delivery marks the listed message with the same UUID as failed.
			Message message = protocol.getObject("message", Message.class);
            for(Message msg : mAdapter.getDatas()){
            	if(msg.getUuid().equals(message.getUuid())){
            		msg.setState(Message.STATE_SEND_FAILED);
            		mAdapter.notifyDataSetChanged();
            		break;
            	}
            }
		}else if(protocol.getCommand().equals("message") || protocol.getCommand().equals("quizAnswerMessage")){
			// Normal and quiz-answer messages share one handler. Read receipts are then checked,
			// since the new message may already be visible.
			Message message = protocol.getObject("message", Message.class);
			onChatOrQuizAnswerMessage(message);
			readAndSendMessage();
		}else if(protocol.getCommand().equals("messageDownloadSuccess")){//文件消息下载成功
			Message message = protocol.getObject("message", Message.class);
            for(Message msg : mAdapter.getDatas()){
            	if(msg.getUuid().equals(message.getUuid())){
					msg.setAttachment(message.getAttachment());
            		mAdapter.notifyDataSetChanged();
            		break;
            	}
            }
		}else if(protocol.getCommand().equals("messageSend")){//服务器发给从用户端发送的消息
			// A message this user sent from another client is appended when it belongs to this
			// target id, or to any target when there is no target. A UUID already in the list is
			// not added twice.
			Message message = protocol.getObject("message", Message.class);
			if(onCreateMessageToType()==null || onCreateMessageToType().getToId()==message.getToId() ){
				boolean isExist = false;
				for(Message msg : mAdapter.getDatas()){
					if(msg.getUuid().equals(message.getUuid())){
						isExist = true;
						break;
					}
				}
				if(isExist){
					return;
				}
				mAdapter.add(message);
			}
		}else if(protocol.getCommand().equals("userChangeAvatar")){ //修改头像成功
			// The message content carries the new avatar, which is applied to every listed message
			// from that user.
			Message message = protocol.getObject("message", Message.class);
			for(Message msg : mAdapter.getDatas()){
            	if(msg.getFromUser().getColUid()==message.getFromUser().getColUid()){
            		msg.getFromUser().setAvatar(message.getContent());
            	}
            }
			mAdapter.notifyDataSetChanged();
		}else if(protocol.getCommand().equals("messageList")) { //离线消息
			// Offline messages arrive as a batch. Null entries are skipped, each entry is routed
			// by its own command, and the list is refreshed once at the end. Biu links are applied
			// last through notifyBiu.
			List<Message> unreadMessages = protocol.getArray("messages", Message.class); // 消息列表
			if (unreadMessages != null && unreadMessages.size() > 0) {
				for (Message message : unreadMessages) {
					if(message == null){
						continue;
					}
					if(message.getCommand().equals("userChangeAvatar")){
						for (Message msg : mAdapter.getDatas()) {
							if (msg.getFromUser().getColUid() == message.getFromUser().getColUid()) {
								msg.getFromUser().setAvatar(message.getContent());
							}
						}
					}else if (message.getCommand().equals("message")||message.getCommand().equals("quizAnswerMessage")) {
						onChatOrQuizAnswerMessage(message);
					}else if (message.getCommand().equals("redEnvelopesStatusChange")){
						onRedEnvelopsStatuChanged(message);
					}else if (message.getCommand().equals("message_read")){
						updateReadState(message);
					}
				}
				mAdapter.notifyDataSetChanged();
				notifyBiu(unreadMessages);
			}

		}else if(protocol.getCommand().equals("redEnvelopes")){
			// Red envelope messages are listed like ordinary chat messages.
			Message message = protocol.getObject("message", Message.class);
			onChatOrQuizAnswerMessage(message);

		}else if (protocol.getCommand().equals("receiveRedEnvelopes")){ //领取红包
			// Ends the loading shown after the claim tap and opens the envelope's details.
			dismissLoading();
			RedEnvelopes redEnvelopes = protocol.getObject("redEnvelopes", RedEnvelopes.class);
			startFragment(new SelfRedEnvelopesClickFragment(redEnvelopes));
		}else if (protocol.getCommand().equals("redEnvelopesStatusChange")){
			dismissLoading();
			Message message = protocol.getObject("message", Message.class);
			onRedEnvelopsStatuChanged(message);
		} else if (protocol.getCommand().equals("dissolutionChatGroup")){
			// The screen closes only when the dissolution succeeded.
			boolean success = (Boolean) protocol.get("success");
			if (success){
				finish();
			}
		}else if(protocol.getCommand().equals("message_read") && onCreateMessageToType().getType()!=Message.TO_TYPE_ONLINE_CLASS){
			// Outside online classes, a read receipt updates the state and reader count of the
			// matching message. It also drops that UUID from requestUUIDs, so the message no
			// longer counts as waiting for an answer.
			int readState = protocol.getObject("readState",Integer.class);
			int readUserCount = protocol.getObject("readUserCount",Integer.class);
			Message message = protocol.getObject("message", Message.class);
			for(Message msg : mAdapter.getDatas()){
				if(msg.getUuid().equals(message.getUuid())){
					msg.setReadState(readState);
					msg.setReadUserCount(readUserCount);
					if(requestUUIDs.contains(msg.getUuid())){
						requestUUIDs.remove(msg.getUuid());
					}
					mAdapter.notifyDataSetChanged();
					break;
				}
			}

		}
	}

	/***
	 * 请求已读
	 */
	public void readAndSendMessage(){
		// Finds at most one visible message that still needs a read receipt and sends
		// "message_read" for it. The many scroll and layout callbacks cover the rest over time.
		new ExAsyncTask<Message>(){
			@Override
			public Message doInBackground() {
				Message needReadMsg = null;
				// No receipt is needed when there is no target, in online classes, or when fewer
				// than two rows are visible.
				if( onCreateMessageToType()==null || onCreateMessageToType().getType()==Message.TO_TYPE_ONLINE_CLASS || mList.getFirstVisiblePosition() >= mList.getLastVisiblePosition()){
					return needReadMsg;
				}
				// List positions are passed straight to mAdapter.getItem, and the last visible
				// position is not scanned. An index the adapter rejects throws, and that row is
				// skipped.
				for (int i = mList.getFirstVisiblePosition(); i < mList.getLastVisiblePosition(); i++) {
					Message message = null;
					try {
						message = mAdapter.getItem(i);
					}catch (Exception e ){
						e.printStackTrace();
					}
					if(message == null || requestUUIDs.contains(message.getUuid())){
						continue;
					}
					// Every scanned message is remembered for 3000 ms, so the same message is
					// checked at most once in that window, however often the list scrolls.
					requestUUIDs.add(message.getUuid());
					final Message finalItem = message;
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if(requestUUIDs == null){
								return;
							}
							if(requestUUIDs.contains(finalItem.getUuid())){
								requestUUIDs.remove(finalItem.getUuid());
							}
						}
					},3000);
					// Own messages, messages without a sender and messages whose read state is not
					// 0 are remembered but not reported.
					if(message.getFromUser()==null || message.getFromUser().getColUid()==App.getInstance(getActivity()).getLoginUsers().getColUid() || message.getReadState()!=0){
						continue;
					}
					needReadMsg = message;
					return needReadMsg;
				}
				return needReadMsg;
			}

			@Override
			public void onPostExecute(Message arg0) {
				super.onPostExecute(arg0);
				// After the receipt is sent, a message linked to a biu also clears that biu's
				// badge count.
				if(arg0 != null){
					MessageProtocol messageProtocol = new MessageProtocol("message_read");
					messageProtocol.put("messageUUID",arg0.getUuid());
					MsgConnection.getInstance(getActivity()).send(messageProtocol);
					if(arg0.getBiuId()!=0){
						SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(arg0.getBiuId(), SaveBadgeUtils.TYPE_BIU);
					}
				}
			}
		}.execute();
	}

	/**
	 * Web-link attachments whose address starts with this prefix open the duel page instead of a
	 * plain WebView.
	 */
	private static final String DUEL_BUSNUSS = App.PHONE_SERVICE_ROOT+"/play/duel/";

	/**
	 * @param message 红包状态改变时，修改列表中对应的红包对象
	 */
	private void onRedEnvelopsStatuChanged(Message message) {
		// Copies the new status onto the first listed envelope with the same UUID. Unless the
		// current user created the envelope, its details page is then opened.
		RedEnvelopes red = message.getRedEnvelopes();
		if(red == null || mAdapter==null){
			return;
		}
		for (Message m : mAdapter.getDatas()) {
			RedEnvelopes  r = m.getRedEnvelopes();
			if (r!=null && r.getUuid().equals(red.getUuid())){
				r.setStatus(red.getStatus());
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
		if (red.getCreater()==App.getInstance(getActivity()).getLoginUsers().getColUid()){
			return;
		}
		startFragment(new SelfRedEnvelopesClickFragment(red));
	}

	/**
	 * @param unreadMessages
	 * 收到biu消息，更新对应消息的biuId
	 */
	private void notifyBiu(List<Message> unreadMessages) {
		// For each biu_message in the batch, the content is parsed as a Biu, and its id is stored
		// on the listed message whose UUID matches.
		int size = unreadMessages.size();
		for(int i =0;i<size;i++){
			Message message = unreadMessages.get(i);
			if(message.getCommand().equals("biu_message")){
				String content = message.getContent();
				Biu biu = JSONObject.parseObject(content, Biu.class);
				if(biu != null){
					String messageUUID = biu.getMessageUUID();
					if (messageUUID!=null){
						List<Message> datas = mAdapter.getDatas();
						for (Message data:datas){
							if (data.getUuid().equals(biu.getMessageUUID())){
								data.setBiuId(biu.getId());
								break;
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}



	/**
	 * Handles one incoming message. robot_tip is dropped, and control commands edit or close the
	 * conversation. Everything else is appended only if it belongs to this conversation.
	 */
	private void onChatOrQuizAnswerMessage(Message message){
		if(message.getCommand().equals("robot_tip")){
			return;
		}else{
			// A dissolved group closes this screen with "isRefresh" set, but only if it is the
			// group being shown.
			if(message.getCommand().equals("dissolutionChatGroup")){
				String content = message.getContent();
				ChatGroup chatGroup = JSON.parseObject(content,ChatGroup.class);
				if(chatGroup!=null && onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP && chatGroup.getChatGroupId() == onCreateMessageToType().getToId()){
					Bundle bundle = new Bundle();
					bundle.putBoolean("isRefresh",true);
					finishForResult(bundle);
				}
				return;
			}else if(message.getCommand().equals("retractMessage")){ //撤回消息,删除内存集合中指定id消息
				// The content of a retractMessage is the UUID of the message to remove. A retract
				// with null content is not returned early and continues to the conversation check
				// below.
				String content = message.getContent();
				if(content != null){
					List<Message> datas = mAdapter.getDatas();
					Message removeMessage = null;
					for (Message data:datas){
						if (data.getUuid().equals(content)){
							removeMessage = data;
							break;
						}
					}
					if(removeMessage!=null){
						mAdapter.remove(removeMessage);
						mAdapter.notifyDataSetChanged();
					}
					return;
				}
			}else if(message.getCommand().equals("biu_message")){
				// Unlike the other control commands, biu_message and message_read do not return,
				// so they also continue into the conversation check below.
				String content = message.getContent();
				Biu biu = JSONObject.parseObject(content, Biu.class);
				if(biu != null){
					String messageUUID = biu.getMessageUUID();
					if (messageUUID!=null){
						List<Message> datas = mAdapter.getDatas();
						for (Message data:datas){
							if (data.getUuid().equals(biu.getMessageUUID())){
								data.setBiuId(biu.getId());
								break;
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}

			}else if(message.getCommand().equals("message_read")){
				updateReadState(message);
			}else if (message.getCommand().equals("user_punished")) {
				// Removes every listed message sent by the user whose id is in "punishedUserId".
				String content = message.getContent();
				JSONObject jsonObject = JSONObject.parseObject(content, JSONObject.class);
				long punishedUserId = jsonObject.getLong("punishedUserId");
				ArrayList<Message> removeMessage = new ArrayList<>();
				for (int i = 0; i < mAdapter.getDatas().size(); i++) {
					if (mAdapter.getDatas().get(i).getFromUser().getColUid() == punishedUserId) {
						removeMessage.add(mAdapter.getDatas().get(i));
					}
				}
				mAdapter.getDatas().removeAll(removeMessage);
				mAdapter.notifyDataSetChanged();
				return;
			}else if (message.getCommand().equals("COMMAND_DELETE_RECORD_MESSAGE")) {
				String content = message.getContent();
				// The content is a JSON array of messages to remove by UUID. A non-empty array
				// also broadcasts "refreshRecent", even when nothing here matched.
				List<Message> messages = JSONObject.parseArray(content, Message.class);
				if (messages != null && messages.size() != 0) {
					ArrayList<Message> removeMessages = new ArrayList<>();
					for (int i = 0; i < messages.size(); i++) {
						  Message s = messages.get(i);
						for (int j = 0; j < mAdapter.getDatas().size(); j++) {
							if (s.getUuid().equals(mAdapter.getDatas().get(j).getUuid())) {
								removeMessages.add(mAdapter.getDatas().get(j));
							}
						}
					}
					if (removeMessages.size() != 0) {
						mAdapter.getDatas().removeAll(removeMessages);
						mAdapter.notifyDataSetChanged();
					}

					JsonProtocol refreshRecent = new JsonProtocol("refreshRecent");
					sendBroadcast(refreshRecent);
				}
				return;

			}
			// Messages without a sender are ignored.
			if(message.getFromUser()!=null){
				//判断消息是否属于当前会话
				MessageToType messageToType = onCreateMessageToType();
				// Decides whether the message belongs to this conversation. In a user chat with
				// partner uid 7, a user-type message with toId 7, or one sent by uid 7, counts; a
				// group message counts only with the same group id.
				boolean isCurrentChat;
				if(messageToType == null){
					isCurrentChat = true;
				}else if(messageToType.getType() == Message.TO_TYPE_ONLINE_CLASS){
					isCurrentChat = message.getToType() == Message.TO_TYPE_ONLINE_CLASS;
				}else if(messageToType.getType() == Message.TO_TYPE_USER){
					isCurrentChat = message.getToUser()!=null && message.getToType()==messageToType.getType()
							&& (message.getToId()==messageToType.getToId() || message.getFromUser().getColUid()==messageToType.getToUser().getColUid());
				}else if(messageToType.getType() == Message.TO_TYPE_CHAT_GROUP){
					isCurrentChat = message.getToType()==messageToType.getType() && message.getToId()==messageToType.getToId();
				}else{
					isCurrentChat = true;
				}
				if(isCurrentChat){

					// The current user's own message is matched by UUID against the optimistic
					// copy, which is then marked delivered and takes the server's time, cloud path
					// and attachment address. An unmatched one, for example sent from another
					// device, is appended.
					if(message.getFromUser().getColUid() == App.getInstance(getActivity()).getLoginUsers().getColUid() ){//本人发送的消息
						boolean isExist = false;
						for(Message msg : mAdapter.getDatas()){
							if(msg.getUuid().equals(message.getUuid())){
								isExist = true;
								msg.setState(Message.STATE_SEND_OK);
								msg.setCreateTime(message.getCreateTime());
								if(msg.getCloudFile()!=null&&message.getCloudFile()!=null)
								msg.getCloudFile().setPath(message.getCloudFile().getPath());
								if(msg.getAttachment()!=null && message.getAttachment()!=null)
								msg.getAttachment().setAddress(message.getAttachment().getAddress());
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
						if(!isExist){
							mAdapter.add(message);
						}
					}else{
						// A partner's message clears this conversation's badge, while messages for
						// other chats return without being listed. A UUID already in the list is
						// not added twice.
						if(message.getToType() == Message.TO_TYPE_USER){
							if( onCreateMessageToType() == null || (message.getFromUser().getColUid() == onCreateMessageToType().getToId() || message.getToId()==onCreateMessageToType().getToId())){//当前聊天人
									BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToId(),SaveBadgeUtils.TYPE_USER);
							}else{
								return;
							}
						}else if(message.getToType() == Message.TO_TYPE_CHAT_GROUP){
							if(message.getToId() != onCreateMessageToType().getToId()){
								return;
							}else{
								BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(onCreateMessageToType().getToId(),SaveBadgeUtils.TYPE_GROUP);
							}
						}

						boolean isExist = false;
						for(Message msg : mAdapter.getDatas()){
							if(msg.getUuid().equals(message.getUuid())){
								isExist = true;
								break;
							}
						}
						if(isExist){
							return;
						}
						mAdapter.add(message);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	/***
	 * 请求消息已读的状态改变消息
	 * @param message
	 */
    private void updateReadState(Message message){
		// Read-state changes delivered inside a message carry a whole JSON protocol in the
		// content, with readState, readUserCount and the affected message. They are applied the
		// same way as a direct "message_read" command.
		String content = message.getContent();
		if(content == null){
			return;
		}
		JsonProtocol jsonProtocol = JSONObject.parseObject(content, JsonProtocol.class);
		if(jsonProtocol == null){
			return;
		}
  		int readState = jsonProtocol.getObject("readState",Integer.class);
		int readUserCount = jsonProtocol.getObject("readUserCount",Integer.class);
		Message messageJson = jsonProtocol.getObject("message", Message.class);
		if(messageJson == null){
			return;
		}
		for(Message msg : mAdapter.getDatas()){
			if(msg.getUuid().equals(messageJson.getUuid())){
				msg.setReadState(readState);
				msg.setReadUserCount(readUserCount);
				if(requestUUIDs.contains(msg.getUuid())){
					requestUUIDs.remove(msg.getUuid());
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
    }

	/**
	 * Socket warnings are shown as toasts; the error, close and connect callbacks below do nothing
	 * here.
	 */
	@Override
	public void onWarn(String warn) {
		ToastUtils.getInstance(getActivity()).show(warn);
	}

	@Override
	public void onError(String error) {
		
	}

	@Override
	public void onClose() {
		
	}
	@Override
	public void onConnect(boolean isConnected) {
		
	}

	/**
	 * Keeps the newest message visible when the keyboard opens or closes.
	 */
	@Override
	public void OnKeyBoardStateChange(int state, int height) {
		int last = mList.getLastVisiblePosition();
		final int count = mAdapter.getCount();
		Log.d("xgw2", "count:" + count + "----last:" + last);
		// With the header, the last message is at list position count. For example, with 10
		// messages and the last visible row at 8, selection moves to 10 on the next UI loop.
		if(mList.getHeaderViewsCount()==1){
			if (count > 0 && last != count) {
				final int tmp = count;
				post(new Runnable() {
					@Override
					public void run() {
						mList.setSelection(tmp);
					}
				});

			}
		}else if(mList.getHeaderViewsCount()==0){
			if (count > 0 && last != count-1) {
				final int tmp = count-1;
				post(new Runnable() {
					@Override
					public void run() {
						mList.setSelection(tmp);
					}
				});

			}
		}

	}

	/**
	 * Sends typed text. Hidden screens and blank input are ignored, and students in an open class
	 * only get a toast.
	 */
	@Override
	public void OnSendBtnClick(String msg) {
		Log.d("xgw2","isVisible:"+isVisible()+"isHidden:"+isHidden());
		if ((!isVisible()) || msg == null || msg.trim().equals("")) {
			return;
		}
		if(isStudent&&App.getInstance(getActivity()).isClassOpened()){
			ToastUtils.getInstance(getActivity()).show("赶快去上课，别聊天了!");
			return;
		}
		// Clears the same stored entry that back() fills with unsent text.
		UiUtils.put("chat_id"+onCreateMessageToType().getToId(),"");
		Message message = new Message();
		message.setCommand("message");
		// The text is converted by getHtmlToString before sending. The message is not added to
		// mAdapter here; it appears only when a copy comes back through onMessage.
		message.setContent(TextBrowUtils.getInstance(getActivity()).getHtmlToString(msg));
		message.setCreateTime(new Timestamp(System.currentTimeMillis()));
		message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
		message.setState(Message.STATE_SENDING);
		message.setToId(onCreateMessageToType().getToId());
		message.setToType(onCreateMessageToType().getType());
		message.setUuid(UUID.randomUUID().toString());
		if (onCreateMessageToType() != null) {
			if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
				message.setToUser(onCreateMessageToType().getToUser());
			} else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
				message.setToChatGroup(onCreateMessageToType().getChatGroup());
			}
		}

		MessageProtocol pro = new MessageProtocol("message");
		pro.put("message", message);
		sendMessageProtocol(pro);
		mToolbar.clearEditText();
	}

	/**
	 * Shared send hook for text, GIF and forwarded messages. It logs the protocol as JSON and
	 * sends it on the shared connection.
	 */
	protected void sendMessageProtocol(MessageProtocol protocol) {
		Log.d("xgw2","protocol::"+JSON.toJSONString(protocol));
		MsgConnection.getInstance(getActivity()).send(protocol);
	}

	@Override
	public void OnMultimediaBtnClick() {
	}

	/**
	 * Sends typing notices, only in user and group chats. Typing "h" and then "he" sends one true
	 * notice, while emptying the field sends false every time. toUserId carries the target id,
	 * which is the group id in a group chat.
	 */
	@Override
	public void OnTextChanged(String msg) {
		if(isStudent && App.getInstance(getActivity()).isClassOpened()){
			return;
		}
		if (!(onCreateMessageToType().getType() == Message.TO_TYPE_USER || onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP)) {
			return;
		}
		long userId = onCreateMessageToType().getToId();
		if (msg.length() > 0) {
			if (!typing) {
				typing = true;
				// This local variable hides the typing field, which was already set on the line
				// above.
				MessageProtocol typing = new MessageProtocol("typing");
				typing.put("toUserId", userId);
				typing.put("fromUserId", App.getInstance(getActivity()).getLoginUsers().getColUid());
				typing.put("typing", true);
				MsgConnection.getInstance(getActivity()).send(typing);
			}
		} else {
			typing = false;
			MessageProtocol typing = new MessageProtocol("typing");
			typing.put("typing", false);
			typing.put("fromUserId", App.getInstance(getActivity()).getLoginUsers().getColUid());
			typing.put("toUserId", userId);
			MsgConnection.getInstance(getActivity()).send(typing);
		}
		//与多人聊天，判断是否@好友
		if(msg.endsWith("@")){

		}

	}

	/**
	 * Whether a typing-true notice has been sent since the field was last empty.
	 */
	private boolean typing = false;

	/**
	 * UUIDs recently checked or waiting for a read receipt. It is synchronized because the
	 * background scan and main-thread callbacks change it concurrently.
	 */
	private List<String> requestUUIDs = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Every scroll callback looks for messages that need a read receipt, except in online classes.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		//已读
		if(onCreateMessageToType()!=null){
			if(onCreateMessageToType().getType() != Message.TO_TYPE_ONLINE_CLASS){
				readAndSendMessage();
			}
		}else{
			readAndSendMessage();
		}
	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			 // 判断滚动到顶部
            int first = mList.getFirstVisiblePosition();  
            // Here last becomes the number of visible rows minus one, not a position.
            int last = mList.getLastVisiblePosition() - first;  
            int total = mAdapter.getCount();  
            // When scrolling stops at the very top and some rows are still off screen, the next
            // older page is requested. For example, first 0, last visible 9 and total 30 give 0 +
            // 9 < 30, so a page is loaded. Lists that fit on one screen are handled by
            // ListTouchListener instead.
            if((hasMoreData)&&(!requsting)) {
                if (mAdapter != null && mAdapter.getCount() > 0 && first == 0
                        && first + last < total && getListScrollY() == 0) {
                    pb.setVisibility(View.VISIBLE);
                    requestData(request, null);
                }
            }
		}
	}
	/**
	 * Estimates the scroll offset as the hidden part of the first child plus that child's height
	 * times the rows above it. For example, first position 0 with top at -20 gives 20; only a
	 * result of 0 counts as being at the top.
	 */
	private int getListScrollY() {    
	    View c = mList.getChildAt(0);    
	    if (c == null) {    
	        return 0;    
	    }    
	    int top = c.getTop();    
	    top = -top;    
	    int firstVisiblePosition = mList.getFirstVisiblePosition();    
	    top += c.getHeight() * firstVisiblePosition;    
	    return top;    
	}
	
	private class MyVideoHorizontalListener implements PLPlayerFragment.OnVideoHorizontalListener{
		@Override
		public void onHorizontal() {

		}

		@Override
		public void onDestory() {

		}
	}

	/**
	 * 列表顶部下拉时加载更多消息
	 */
	private class ListTouchListener implements View.OnTouchListener{

		/**
		 * When every row fits on screen the list cannot scroll, so a downward drag is used
		 * instead. It loads older messages once the list is at the top, there is more data and no
		 * request is running.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN){
				startY = (int) event.getY();
			}else if(action == MotionEvent.ACTION_MOVE && !requsting && hasMoreData){
				// A positive difference means the finger moved down since ACTION_DOWN.
				int toY = (int) event.getY();
				int diffY = toY - startY;
				if(diffY > 0){
					int first = mList.getFirstVisiblePosition();
					int last = mList.getLastVisiblePosition() - first;
					int total = mAdapter.getCount();
					if (mAdapter != null && mAdapter.getCount() > 0 && first + last >= total
							&& first == 0 && getListScrollY() == 0) {
						pb.setVisibility(View.VISIBLE);
						requestData(request, null);
					}
				}
			}
			// Returning false leaves normal list touch handling intact.
			return false;
		}
	}

	/**
	 * Outside class, leaving the screen stores non-empty typed text under "chat_id" plus the
	 * target id. Except in online classes, it also writes a ChatDraft with a new id to both draft
	 * stores, even when the text is empty.
	 */
	@Override
	public boolean back() {
		if(!App.getInstance(getActivity()).isInclass()){
			if(!TextUtils.isEmpty(mToolbar.getEt_chat().getText().toString().trim())){
				UiUtils.put("chat_id"+onCreateMessageToType().getToId(),TextBrowUtils.getInstance(getActivity()).getHtmlToString(mToolbar.getEt_chat().getText().toString().trim()));
			}
			if(onCreateMessageToType()!=null && onCreateMessageToType().getType() != Message.TO_TYPE_ONLINE_CLASS){
				ChatDraft chatDraft = new ChatDraft();
				chatDraft.setId(UUID.randomUUID().toString());
				chatDraft.setChatId(""+onCreateMessageToType().getToId());
				String s = TextBrowUtils.getInstance(getActivity()).filterExpression(mToolbar.getEt_chat().getText().toString().trim());
				chatDraft.setContent(s);
				ChatDraftBusinessService.getInstance(getActivity()).addUserChatDraft(chatDraft);
				SaveChatDraftUtils.getInstance(getActivity()).addUserChatDraft(chatDraft);
			}
		}
		return false;
	}

	/**
	 * 显示红包详情
	 * @param redEnvelopes
	 */
	private void showPopupWindow(final RedEnvelopes redEnvelopes,final boolean isFail){
		// Shows the red envelope popup only while the activity is alive. The claim button sends
		// "receiveRedEnvelopes" with the envelope UUID and shows loading, and the reply is handled
		// in onMessage.
		if(getActivity()!=null && !ActivityUtils.getInstance().isDead(getActivity())){
			View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.red_envelopes_popup_layout, null);
			TextView redEnvelopesName = (TextView)popupView.findViewById(R.id.redEnvelopesName);
			TextView redEnvelopesComment = (TextView)popupView.findViewById(R.id.redEnvelopesComment);
			ImageView cancel_redEnvelopes = (ImageView)popupView.findViewById(R.id.cancel_redEnvelopes);
			ImageView getEnvelopes = (ImageView)popupView.findViewById(R.id.getEnvelopes);
			getEnvelopes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expired envelopes show the failed image and a fixed notice, and the claim
					// tap does nothing.
					if(isFail){//过期了，不能点击
						return;
					}
					dismissPopwindow();
					JsonProtocol jsonProtocol = new JsonProtocol("receiveRedEnvelopes");
					jsonProtocol.put("uuid",""+redEnvelopes.getUuid());
					MsgConnection.getInstance(getActivity()).send(jsonProtocol);
					showLoading();

				}
			});
			CircleImageView avatar_image = (CircleImageView) popupView.findViewById(R.id.avatar_image);
			redEnvelopesName.setText(redEnvelopes.getCuser().getName());

			if(isFail){
				getEnvelopes.setImageResource(R.drawable.icon_fail_red_envelopes);
				redEnvelopesComment.setText("该红包已超过24小时,已经过期。");
			}else{
				getEnvelopes.setImageResource(R.drawable.icon_red_envelopes_popup);
				redEnvelopesComment.setText(redEnvelopes.getTittle());
			}
			App.getInstance(getActivity()).getBitmapUtils().display(avatar_image, redEnvelopes.getCuser().getAvatar());
			cancel_redEnvelopes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopwindow();
				}
			});
			// Every branch uses the same size: content width and ten twelfths of the fragment
			// view's height, for example 1000 px for a 1200 px view.
			if (!App.isTablet(getActivity())) {
				if (!isScreenChange()) {
					window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, (getView().getHeight() * 10) / 12);
				} else {
					window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, (getView().getHeight() * 10) / 12);
				}
			} else {
				if (!isScreenChange()) {
					window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, (getView().getHeight() * 10) / 12);
				} else {
					window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, (getView().getHeight() * 10) / 12);
				}
			}
			window.setFocusable(true);
			// A fully transparent background is set on the popup window, and the activity window
			// is dimmed to half alpha while it is showing. The dismiss listener restores full
			// alpha.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			window.setBackgroundDrawable(dw);
			window.setAnimationStyle(R.style.pop_anim_style);
			window.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER_VERTICAL, 0, 0);
			setWindowAlpha(0.5f);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				public void onDismiss() {
					setWindowAlpha(1f);
				}
			});
		}

	}

	/**
	 *判断是否为横屏
	 * @return
	 */
	public boolean isScreenChange() {
		// Only ORIENTATION_LANDSCAPE counts as landscape; portrait and undefined give false.
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			//横屏
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			//竖屏
			return false;
		}
		return false;
	}
	/**
	 * Safe to call when no popup exists or it is already closed.
	 */
	private void dismissPopwindow() {
		if (null != window && window.isShowing()){
			window.dismiss();
		}
	}

	/**
	 * The right logo opens group settings in a group chat. In a user chat teachers get the menu
	 * with group creation and everyone else gets the note menu.
	 */
	@Override
	public void onClick(View v) {
		if(v==getRightLogo()){
			if(onCreateMessageToType().getType()==Message.TO_TYPE_CHAT_GROUP){
				enterChatSetting();
			}else if(onCreateMessageToType().getType()==Message.TO_TYPE_USER){
				if(App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC")){
					showCreateGroupChatMenu();
				}else{
					showNoteMenu();
				}
			}
		}
	}
	
	/**
	 * 进入群设置
	 */
	private void enterChatSetting(){
		// When the settings screen is destroyed, a non-empty name from its groupName field becomes
		// this screen's title on the next UI loop.
		startFragment(new SettingGroupChatFragment(onCreateMessageToType().getChatGroup().getChatGroupId()){
			@Override
			public void onDestroy() {
				super.onDestroy();
				post(new Runnable() {
					@Override
					public void run() {
						if(!"".equals(groupName.getText().toString())){
							ChatFragment.this.setTitle(groupName.getText().toString());
						}
					}
				});
			}
		});
	}

	/**
	 * 跳到用户空间
	 */
	private void initUserEnterSpace(){
		// In a user chat, shows a second action-bar icon that opens the partner's space, chosen by
		// the partner's user type.
		MessageToType messageToType = onCreateMessageToType();
		if(messageToType!=null && messageToType.getType() == Message.TO_TYPE_USER){
			final MessageUser toUser = messageToType.getToUser();
			final String colUtype = toUser.getColUtype();
			getRightLeftLogo().setVisibility(View.VISIBLE);
			getRightLeftLogo().setImageResource(R.drawable.icon_chat_user_space);
			getRightLeftLogo().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到用户空间.
					if("TEAC".equals(colUtype)){//老师
						startFragment(new MySelfSpaceFragment(toUser));
					}else if("STUD".equals(colUtype)){//学生
						startFragment(new StudentSelfSpaceFragment(toUser));
					}

				}
			});
		}
	}

	/***
	 * 菜单
	 */
	private void showNoteMenu(){
		// Both conversation types inflate menu_public. The scan item uses request code 0, so its
		// result goes through onActivityResult's photo branch.
		PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
		if(onCreateMessageToType().getType()==Message.TO_TYPE_USER){
			menu.inflate(R.menu.menu_public);
			menu.show();
		}else if(onCreateMessageToType().getType()==Message.TO_TYPE_CHAT_GROUP){
			menu.inflate(R.menu.menu_public);
			menu.show();
		}
		
		menu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getItemId()== R.id.menu_create_notes){
					showNoteDialog();
				}else if(item.getItemId()== R.id.menu_sacn){
					Intent intent = new Intent(getActivity(), CaptureActivity.class);
					startActivityForResult(intent, 0);  
				}else if(item.getItemId() == R.id.menu_chat_record){
					startFragment(new StudentChatRecordFragment(onCreateMessageToType().getToUser()));
				}
				return true;
			}
		});
	}

	/***
	 * 创建菜单
	 */
	private void showCreateGroupChatMenu() {
		// User chats get the menu with group creation. The group item preselects the current user
		// and the partner for a new group chat.
		PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
		if(onCreateMessageToType().getType()==Message.TO_TYPE_USER){
			menu.inflate(R.menu.menu_public_create_group_chat);
			menu.show();
		}else if(onCreateMessageToType().getType()==Message.TO_TYPE_CHAT_GROUP){
			menu.inflate(R.menu.menu_public);
			menu.show();
		}
		menu.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getItemId()== R.id.menu_create_notes){
					showNoteDialog();
				}else if(item.getItemId()== R.id.menu_sacn){
					Intent intent = new Intent(getActivity(), CaptureActivity.class);
					startActivityForResult(intent, 0);
				}else if(item.getItemId()== R.id.menu_chat_record){
					startFragment(new StudentChatRecordFragment(onCreateMessageToType().getToUser()));
				}else if(item.getItemId() == R.id.menu_chat_group){
					MessageToType messageToType = onCreateMessageToType();
					if(messageToType== null ){
						return true;
					}
					MessageUser toUser = messageToType.getToUser();
					if(toUser == null){
						return true;
					}
					List<Users> tempSelectedUsers = new ArrayList<>();
					LoginUser loginUsers = App.getInstance(getActivity()).getLoginUsers();
					tempSelectedUsers.add(loginUsers);
					tempSelectedUsers.add(toUser);
					startFragment(new SelectGroupChatFragment(tempSelectedUsers));
				}
				return true;
			}
		});
	}

	/**
	 * Opens the expression list. When it returns "isRefresh", the current user's emoticon page is
	 * reset to 0 and the bar is rebuilt with fresh emoticon pages.
	 */
	@Override
	public void onToolBarAddClick() {
		mToolbar.hideAutoView();
		startFragment(new ExpressionListFragment(){
			@Override
			protected void finishForResult(Bundle bundle) {
				super.finishForResult(bundle);
				if(bundle.getBoolean("isRefresh",false)){
					EmoticonShareUtils.getInstance(ChatFragment.this.getActivity()).putEmoticonPage(""+ App.getInstance(ChatFragment.this.getActivity()).getLoginUsers().getColUid(),0);
					ChatFragment.this.mToolbar.clearAndUpdate(EmoticonsUtils.getSimpleBuilder(getActivity(),""+App.getInstance(ChatFragment.this.getActivity()).getLoginUsers().getColUid()),true);
				}
			}
		});
	}
	/**
	 * Only the right action-bar logo gets the note context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		
		if(v==getRightLogo()){
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.menu_notes_chat, menu);
		}
	}

	/**
	 * Sends a chosen GIF as an expression message with the emoticon's URI and id, and the fixed
	 * text "表情". Students in an open class only get a toast, and nothing is added to the list
	 * here.
	 */
	@Override
	public void onSendGifClick(EmoticonBean emoticonBean) {
		if(emoticonBean == null){
			return;
		}
		if(isStudent&&App.getInstance(getActivity()).isClassOpened()){
			ToastUtils.getInstance(getActivity()).show("赶快去上课，别聊天了!");
			return;
		}
		Message message = new Message();
		message.setCommand("message");
        message.setContent("表情");  //表情
        message.setCreateTime(new Timestamp(System.currentTimeMillis()));
        message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
        message.setState(Message.STATE_SENDING);
        ExpressionItem expressionItem = new ExpressionItem();
        expressionItem.setAddress(emoticonBean.getIconUri());
        expressionItem.setId(emoticonBean.getExpressionItemId());
        message.setExpressionItem(expressionItem);
        message.setToType(onCreateMessageToType().getType());
        message.setToId(onCreateMessageToType().getToId());
        message.setUuid(UUID.randomUUID().toString());
        // The message is sent only for user and group conversations; other target types build it
        // but never send it.
        if(onCreateMessageToType() != null && (onCreateMessageToType().getType() == Message.TO_TYPE_USER || onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP)){
        	message.setToUser(onCreateMessageToType().getToUser());
        	if(onCreateMessageToType() != null){
				if(onCreateMessageToType().getType() == Message.TO_TYPE_USER){
					message.setToUser(onCreateMessageToType().getToUser());
				}else if(onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP){
					message.setToChatGroup(onCreateMessageToType().getChatGroup());
				}
			}
            MessageProtocol pro = new MessageProtocol("message");
            pro.put("message", message);
            sendMessageProtocol(pro);
        }
	}


	/**
	 * 会话中查看图片，照片浏览器浏览图片
	 * @param position
	 * @param currentData
	 * @param image
	 */
	private void checkPhoto(int position, String currentData, ImageView image) {
		// Collects every image address and message id in list order, so the browser can page
		// through all images of the conversation.
		ArrayList<String> datas = new ArrayList<String>();
		final ArrayList<Long> ids = new ArrayList<Long>();
		int count = mAdapter.getCount();

		for (int i = 0; i < count; i++) {
			Message msg = mAdapter.getItem(i);
			MessageAttachMent atc = msg.getAttachment();
			if (atc != null && atc.getType() == 1) {
				datas.add(atc.getAddress());
				ids.add(msg.getId());
			}
		}
		String colUtype = App.getInstance(getActivity()).getLoginUsers().getColUtype();
		if ("STUD".equals(colUtype)) {//学生
			// Students get a scale-up transition starting from the centre of the tapped image in
			// PhotoSlideActivity.
			ActivityOptionsCompat  options = ActivityOptionsCompat.makeScaleUpAnimation(image, image.getMeasuredWidth()/2, image.getMeasuredHeight()/2, 0, 0);
			Intent intent = new Intent(getActivity(), PhotoSlideActivity.class);
			intent.putStringArrayListExtra("datas", datas);
			intent.putExtra("currentData", currentData);
			getActivity().startActivity(intent,options.toBundle());
		} else {	//其他用户用图片浏览器查看
			PhotoBrowserUtil.browserWith(getActivity(), currentData,
					datas, image, new SourceImageViewParam() {
						@Override
						public View getSourceView(int pos) {
							// The browser finds the source view for a page by looking up the list
							// row tagged with that page's message id, which is null when the row
							// is off screen.
							Long itemId = ids.get(pos);
							return mList.findViewWithTag(itemId);
						}

						@Override
						public ScaleType getScaleType(int position) {
							return App.scaleType;
						}
					});
		}
	}

	/**
	 * A tapped biu badge opens that biu's detail page by the message's biuId.
	 */
	private class MyDingClick implements ChatAdapter.OnClickDing{

		@Override
		public void onclick(Message message) {
			startFragment(new DetailsBiuFragment(message.getBiuId()));
		}
	}

	/**
	 * Deletes the message on the server by UUID. Only a true result also removes it locally, and
	 * both outcomes show a toast.
	 */
	private void deleteMessage(final Message msg){
		WebService.getInsance(getActivity()).removeUserMessage(new ObjectRequest<Boolean,QXResponse<Boolean>>(){
			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}
			@Override
			public void onResponse(QXResponse<Boolean> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				Boolean result = response.getResult(); //删除消息成功，true，删除结果失败,false
				if(result){
					EXToastUtils.getInstance(getActivity()).show("删除成功");
					deleteLocalMsg(msg);
				}else{
					EXToastUtils.getInstance(getActivity()).show("删除失败");
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissLoadingDialog();
				EXToastUtils.getInstance(getActivity()).show(error.getMessage());
			}
		},msg.getUuid());
	}

	/**
	 * Removes the message from the database and the list, then broadcasts "refreshRecent".
	 */
	private void deleteLocalMsg(Message message){
		BusinessService.getInstance(getActivity()).deleteMessage(message);
		mAdapter.remove(message);
		JsonProtocol refreshRecent = new JsonProtocol("refreshRecent");
		sendBroadcast(refreshRecent);

	}
}
