/*
 * Abstract chat screen that lists one conversation's messages, loads older pages through the
 * subclass's requestData, and merges live messages from the shared MsgConnection socket.
 * Subclasses name the conversation through onCreateMessageToType, and the fragment uses it to
 * build outgoing audio and image messages, filter incoming ones, and clear notifications and
 * badges. onActivityPrepared registers the socket listener, creates the adapter and asks for the
 * first page. Idle scrolling or a downward drag at the top of the list triggers further loads. The
 * flags requsting, pageAdvanced and hasMoreData are shared between those triggers and the request
 * callbacks, so only one load runs at a time and a failed page advance is undone.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.PublicChatAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.BadgeUtils;
import com.valdavio.littleant.utils.NotificationUtils;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.SaveBadgeUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.valdavio.littleant.ws.protocol.message.AudioMessageProtocol;
import com.valdavio.littleant.ws.protocol.message.ImageMessageProtocol;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.bean.EmoticonBean;
import com.photoselector.image.smoothimage.ImgLocation;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressLint("ValidFragment")
public abstract class PublicChatFragment extends BaseFragment implements
		OnWSListener, XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener, AbsListView.OnScrollListener {
	/**
	 * startY holds the Y of the last ACTION_DOWN, so ListTouchListener can tell a downward drag.
	 * firstPosition and scrollY hold the scroll position saved in onStop and restored in onResume.
	 */
	private ViewGroup mRootView;
	private ProgressBar pb;
	protected ListView mList;
	protected PublicChatAdapter mAdapter;
	private int startY;
	private boolean mIsFirst = true;
	/**
	 * Set just before the detach/attach on a configuration change and cleared at the end of
	 * onActivityPrepared, so recreateView reports true only for that rebuild.
	 */
	private boolean isDetached = false;
	/**
	 * True from onRequestStart until the response or error arrives; every load trigger checks it
	 * to avoid overlapping requests.
	 */
	private boolean requsting = false;
	/**
	 * Marks that onScrollStateChanged incremented the page number, so onErrorResponse can step it
	 * back.
	 */
	private boolean pageAdvanced = false;
	/**
	 * Cleared when a response returns no messages, which stops all further paging and pull loads.
	 */
	private boolean hasMoreData = true;
	/**
	 * Index of the clicked image among only the image messages, computed in the click listener.
	 */
	private int currentPosition;
	private int firstPosition;
	private float scrollY; 

	/**
	 * Link attachments whose address starts with this prefix open DuelWebFragment; any other link
	 * opens WebViewFragment.
	 */
	private static final String DUEL_BUSNUSS = App.PHONE_SERVICE_ROOT + "/play/duel/";
	/**
	 * The progress header is added as a ListView header, so it takes list position 0 and shifts
	 * every adapter item down by one when child views are looked up.
	 */
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

		mRootView = (ViewGroup) inflater.inflate(R.layout.public_chat_layout,
				container, false);
		mList = (ListView) mRootView.findViewById(R.id.list);
		headView = inflater.inflate(
				R.layout.chat_headview_layout, mList, false);
		pb = (ProgressBar) headView.findViewById(R.id.pb);
		mList.addHeaderView(headView);
		mList.setOnScrollListener(this);
		mList.setOnTouchListener(new ListTouchListener());
		return mRootView;
	}

	@Override
	protected boolean recreateView() {
		// Rebuild the view only after the detach/attach done on a configuration change
		return isDetached;
	}

	/**
	 * Rebuilds the view for the new configuration by detaching and re-attaching this fragment
	 * after a 150 ms delay, and only while it is visible. isDetached is set before the transaction
	 * so recreateView returns true during the rebuild. Exceptions from the transaction are printed
	 * and swallowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isVisible()) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getActivity() != null) {
						FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						if (fm != null) {
							try {
								App.checkOnsaved(fm);
								isDetached = true;
								fm.beginTransaction().detach(PublicChatFragment.this)
										.attach(PublicChatFragment.this)
										.commitAllowingStateLoss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}, 150);
		}
	}

	/**
	 * The message travels in the menu item's intent under "message"; with no intent it returns
	 * false so other handlers can take the item. Delete removes it from storage and from the
	 * adapter. Any other item that has an intent still returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		Intent intent = item.getIntent();

		if (intent == null) {
			return false;
		}

		Message message = (Message) intent.getSerializableExtra("message");

		if (item.getItemId() == R.id.menu_message_delete) {
			// 删除
			BusinessService.getInstance(getActivity())
					.deleteMessage(message);
			mAdapter.remove(message);
		}
		return true;
	}
	
	@Override
	public void onResume() {
		// Restoring is posted so it runs after the list has laid out. On the first resume both
		// saved values are 0, so the list stays at the top.
		if (mList != null) {
			post(new Runnable() {
				
				@Override
				public void run() {
					mList.setSelectionFromTop(firstPosition, (int) scrollY);
				}
			});
			
		 }
		super.onResume();
	}

	@Override
	public void onStop() {
		
		super.onStop();
		// The first child's top is 0 or negative when it is partly scrolled off. Together with the
		// first visible position, which counts the header, it lets setSelectionFromTop put the
		// list back exactly.
		if (mList != null) {
			if(mList.getChildCount()>0){
		    	scrollY = mList.getChildAt(0).getTop();}
			
				firstPosition = mList
						.getFirstVisiblePosition();
			
			
		}
	}
	
	/**
	 * Builds an audio message (attachment type 2) pointing at the local recording, in the sending
	 * state, with a random UUID. onMayijunMessage later matches the server echo to this message by
	 * that UUID. The message is sent first, then shown at once. A student whose class is open gets
	 * a toast and nothing is sent.
	 */
	protected void onFinishedRecord(String audioPath) {
		
		if (isStudent && App.getInstance(getActivity()).isClassOpened()) {
			ToastUtils.getInstance(getActivity()).show("赶快去上课，别聊天了!");
			return;
		}
		
		Message message = new Message();
		message.setCommand("message");
		message.setContent("");
		message.setCreateTime(new Date(System.currentTimeMillis()));
		message.setFromUser(App.getInstance(getActivity()).getLoginUsers());
		message.setState(Message.STATE_SENDING);
		message.setToType(onCreateMessageToType().getType());
		message.setToId(onCreateMessageToType().getToId());
		// Only direct messages carry a recipient user; group messages rely on toId alone.
		if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
			message.setToUser(onCreateMessageToType().getToUser());
		}
		message.setUuid(UUID.randomUUID().toString());
		MessageAttachMent attachMent = new MessageAttachMent();
		attachMent.setAddress(audioPath);
		attachMent.setCreateTime(new Date(System.currentTimeMillis()));
		attachMent
				.setType(2);
		attachMent.setUser(App.getInstance(getActivity()).getLoginUsers());
		message.setAttachment(attachMent);
		AudioMessageProtocol protocol = new AudioMessageProtocol(
				"message");
		protocol.put("message", message);
		sendAudioMessageProtocol(protocol);
		mAdapter.add(message);

	}
	/**
	 * Whatever the requestCode, an OK result is read as a list of PhotoModel under "photos". Each
	 * photo becomes its own image message (attachment type 1) using the original file path, built
	 * the same way as an audio message. The work is posted 30 ms later.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			final List<PhotoModel> photos = (List<PhotoModel>) data
					.getSerializableExtra("photos");
			if (photos != null && photos.size() > 0) {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						for (PhotoModel model : photos) {
							Message message = new Message();
							message.setCommand("message");
							message.setContent("");
							message.setCreateTime(new Date(System
									.currentTimeMillis()));
							message.setFromUser(App.getInstance(
									getActivity()).getLoginUsers());
							message.setState(Message.STATE_SENDING);
							message.setToType(onCreateMessageToType()
									.getType());
							message.setToId(onCreateMessageToType()
									.getToId());
							if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
								message.setToUser(onCreateMessageToType()
										.getToUser());
							}
							message.setUuid(UUID.randomUUID()
									.toString());
							MessageAttachMent attachMent = new MessageAttachMent();
							attachMent.setAddress(model
									.getOriginalPath());
							attachMent.setCreateTime(new Date(System
									.currentTimeMillis()));
							attachMent
									.setType(1);
							attachMent.setUser(App.getInstance(
									getActivity()).getLoginUsers());
							message.setAttachment(attachMent);
							ImageMessageProtocol protocol = new ImageMessageProtocol(
									"message");
							protocol.put("message", message);
							sendImageMessageProtocol(protocol);
							mAdapter.add(message);
						}
					}
				}, 30);

			}
		}
	}
	/**
	 * Protected so subclasses can change how image messages are sent; by default they go through
	 * the shared MsgConnection.
	 */
	protected void sendImageMessageProtocol(ImageMessageProtocol protocol) {
		MsgConnection.getInstance(getActivity()).send(protocol);
	}

	protected void sendAudioMessageProtocol(AudioMessageProtocol protocol) {
		MsgConnection.getInstance(getActivity()).send(protocol);
	}

	/**
	 * Clears the unread badge for this conversation. It returns early when there is no target or
	 * no toUser, so a group chat also needs a toUser, whose colUid keys the badge.
	 */
	protected void updateBadge() {
		if (onCreateMessageToType() == null
				|| onCreateMessageToType().getToUser() == null) {
			return;
		}
		if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
			BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(
					onCreateMessageToType().getToUser().getColUid(),
					SaveBadgeUtils.TYPE_USER);
		} else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
			BadgeUtils.getInstance(getActivity()).removeUserMessageBadge(
					onCreateMessageToType().getToUser().getColUid(),
					SaveBadgeUtils.TYPE_GROUP);
		}
	}

	@Override
	protected String onCreateEmptyMessage() {
		return "还没有聊天内容哟！";
	}

	/**
	 * Each notifyDataSetChanged also toggles the empty view, so the "no chat yet" text follows the
	 * item count. For example, deleting the last message shows it again.
	 */
	protected PublicChatAdapter onCreateChatAdapter() {
		return new PublicChatAdapter(mList) {
			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();

				if (getCount() == 0) {
					showEmptyView();
				} else {
					dismissEmptyView();
				}
			}
		};
	}
	/**
	 * Compared with the running package name to set isStudent. That flag blocks voice sending
	 * during open class and skips the competition image view.
	 */
	private String ACTIVITY_NAME = "com.valdavio.littleant.student";

	private boolean isStudent;
	
	/**
	 * On the first call it registers for socket messages, creates the adapter, clears
	 * notifications tagged with the group id or peer uid (cast to int), and requests the first
	 * page unless a request is already running. On later calls, after a detach/attach, the
	 * existing adapter and its data are set on the newly inflated ListView.
	 */
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		isStudent = getActivity().getPackageName().equals(
				ACTIVITY_NAME);
		if (mIsFirst) {
			MsgConnection.getInstance(getActivity()).addWSListener(this);
			mAdapter = onCreateChatAdapter();
			if (onCreateMessageToType() != null) {
				if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
					if (onCreateMessageToType().getChatGroup() != null) {
						NotificationUtils.clearAllTagNotifications(
								getActivity(), (int) onCreateMessageToType()
										.getChatGroup().getChatGroupId());
					}
				} else {
					if (onCreateMessageToType().getType() == Message.TO_TYPE_USER
							&& onCreateMessageToType().getToUser() != null) {
						NotificationUtils.clearAllTagNotifications(
								getActivity(), (int) onCreateMessageToType()
										.getToUser().getColUid());
					}
				}
			}
			// Attachment type 2 toggles audio playback, type 4 opens the address as a web page,
			// and type 1 shows images. Messages without an attachment do nothing.
			mAdapter.setOnMessageClickListener(new PublicChatAdapter.OnMessageClickListener() {

				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onMessageClick(Message message, int position) {
					MessageAttachMent attachMent = message.getAttachment();
					if (attachMent != null) {
						if (attachMent.getType() == 2) {
							startOrStopAudioPlaying(attachMent);
						}else if (attachMent.getType() == 4) {
							String address = attachMent.getAddress();
							if (address.startsWith(DUEL_BUSNUSS)) {
								startFragment(new DuelWebFragment(address));
							} else {
								startFragment(new WebViewFragment(address));
							}
						}  else if (attachMent.getType() == 1) {
							// In class, images open in an in-app fragment. Otherwise every image
							// address is collected for PhotoSlideActivity. For example, if images
							// sit at adapter positions 2, 5 and 7 and 5 is clicked,
							// currentPosition becomes 1.
							if (App.getInstance(getActivity()).isInclass()) {
								showAdapterImages(message);
							} else {
								ArrayList<String> datas = new ArrayList<String>();
								for (int i = 0; i < mAdapter.getCount(); i++) {
									Message msg = mAdapter.getItem(i);
									MessageAttachMent atc = msg.getAttachment();
									if (atc != null && atc.getType() == 1) {
										if (i == position) {
											currentPosition = datas.size();
										}
										datas.add(atc.getAddress());
									}
								}
								 // position is an adapter index, so the header count is added and
								 // the first visible list position is subtracted. For example,
								 // position 3 with first visible position 2 and one header gives
								 // child index 2.
								 View childView = mList.getChildAt(position - mList.getFirstVisiblePosition() + mList.getHeaderViewsCount());
								 
								 ImageView imageView=(ImageView) childView.findViewById(R.id.imageView);
								 if (imageView != null) {
									// The slide activity scales up from the centre of the tapped
									// thumbnail, starting from zero size.
									ActivityOptionsCompat options = ActivityOptionsCompat.
										  makeScaleUpAnimation(imageView, imageView.getMeasuredWidth()/2, imageView.getMeasuredHeight()/2, 0, 0);
								 	Intent intent=new Intent(getActivity(), PhotoSlideActivity.class);
								 	intent.putExtra("datas", datas);
								 	intent.putExtra("currentData", attachMent.getAddress());
								 	getActivity().startActivity(intent, options.toBundle());
								 }
								
							}
						}
					}
				}
			});
			mList.setAdapter(mAdapter);
			if (!requsting)
				requestData(request, pager);
			mIsFirst = false;
		} else {
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
		isDetached = false;
	}
	
	/**
	 * Returns the on-screen bounds of the image view at a visible position, or null when it is off
	 * screen. position is subtracted straight from the first visible position, so it is treated as
	 * a ListView position that includes the header.
	 */
	public ImgLocation getLoction(int position) {
		ImgLocation imgLocation = null;
		if (position >= mList.getFirstVisiblePosition()
				&& position <= mList.getLastVisiblePosition()) {
			View childView = mList.getChildAt(position
					- mList.getFirstVisiblePosition());
			ImageView view = (ImageView) childView.findViewById(R.id.imageView);

			int[] location = new int[2];
			view.getLocationOnScreen(location);
			imgLocation = new ImgLocation();
			imgLocation.setHeight(view.getHeight());
			imgLocation.setWidth(view.getWidth());
			imgLocation.setLocationX(location[0]);
			imgLocation.setLocationY(location[1]);
			imgLocation.setFinishNOAnim(true);
		}
		return imgLocation;
	}
	
	/**
	 * For a non-student tapping a competition image, it gathers that competition's images sent by
	 * other users and opens them in CompetitionImageShowFragment with the same conversation
	 * target. With none found, or otherwise, it opens NotesPhotoFragment with every image address
	 * and the tapped one selected.
	 */
	private void showAdapterImages(Message message) {
		if (message.getCompetition() != null && !isStudent) {
			long comid = message.getCompetition().getId();
			List<Message> cpmts = new ArrayList<Message>();
			for (Message msg : mAdapter.getDatas()) {
				if (msg.getAttachment() != null
						&& msg.getAttachment().getType() == 1
						&& msg.getCompetition() != null
						&& msg.getCompetition().getId() == comid
						&& msg.getFromUser().getColUid() != App.getInstance(
								getActivity()).getLoginUsers().getColUid()) {
					cpmts.add(msg);
				}
			}
			if (cpmts.size() > 0) {
				CompetitionImageShowFragment fragment = new CompetitionImageShowFragment(
						cpmts) {

					@Override
					protected MessageToType onCreateMessageToType() {
						return PublicChatFragment.this
								.onCreateMessageToType();
					}
				};
				addContentFragment(fragment);
				return;
			}
		}
		ArrayList<String> data_string = new ArrayList<String>();
		if (mAdapter.getDatas().size() > 0) {
			List<Message> datas = mAdapter.getDatas();
			for (int i = 0; i < datas.size(); i++) {

				MessageAttachMent attachMent = datas.get(i).getAttachment();
				if (attachMent != null
						&& attachMent.getType() == 1) {
					data_string.add(attachMent.getAddress());
				}
			}
		}
		NotesPhotoFragment fragment = new NotesPhotoFragment(data_string,
				message.getAttachment().getAddress());// 此处为跳到NotesPhotoFragment
		addContentFragment(fragment);
	}
	   

	/**
	 * Stops the player and clears the playing flag on every audio attachment, then redraws, so no
	 * row keeps showing a playing state.
	 */
	private void stopAllAudioPlaying() {
		AudioPlayer.getInstance().stopPlay();
		List<MessageAttachMent> ats = mAdapter.getAudioAttachMents();
		for (MessageAttachMent ment : ats) {
			ment.setPlaying(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A saved local address is preferred over the original one. If something is playing it is
	 * stopped first. Playback then restarts only when the tapped audio differs from the current
	 * URL, so tapping the playing clip again acts as stop. Start marks the clip as playing; error
	 * or completion clears all flags.
	 */
	private void startOrStopAudioPlaying(final MessageAttachMent attachMent) {
		if (attachMent.getType() == 2) {
			String audio = attachMent.getSavedAddress() == null ? attachMent
					.getAddress() : attachMent.getSavedAddress();
			if (audio != null) {
				if (AudioPlayer.getInstance().isPlaying()) {
					stopAllAudioPlaying();
					if (!AudioPlayer.getInstance().getPlayUrl().equals(audio)) {
						AudioPlayer.getInstance().startPlay(audio,
								new AudioPlayer.AudioPlayListener() {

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
				} else {
					AudioPlayer.getInstance().startPlay(audio,
							new AudioPlayer.AudioPlayListener() {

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
	 * Unregisters from the socket. Unless in class, it resets stored badge counts: direct chats
	 * are keyed by the peer's uid and groups by toId. It then clears the visible badge.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MsgConnection.getInstance(getActivity()).removeWSListener(this);
		if (!App.getInstance(getActivity()).isInclass()) {
			if (onCreateMessageToType().getType() == Message.TO_TYPE_USER) {
				SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(
						onCreateMessageToType().getToUser().getColUid(),
						SaveBadgeUtils.TYPE_USER);
			} else if (onCreateMessageToType().getType() == Message.TO_TYPE_CHAT_GROUP) {
				SaveBadgeUtils.getInstance(getActivity()).removeBadgeCount(
						onCreateMessageToType().getToId(), SaveBadgeUtils.TYPE_GROUP);
			}
			updateBadge();
		}
	}

	@Override
	public String getTitle(Context context) {
		// The title comes from toUser, so the target must have a toUser even for group chats.
		return onCreateMessageToType().getToUser().getUserName();
	}

	@Override
	public void onConnect(boolean autoLogin) {

	}

	@Override
	public void onMessage(JsonProtocol protocol) {
		// Only "message" commands are handled; other socket commands are ignored.
		if (protocol.getCommand().equals("message")) {
			Message message = protocol.getObject("message",
					Message.class);
			onMayijunMessage(message);

		}
	}

	/**
	 * A message belongs here when its toType matches and either its sender uid or its toId equals
	 * the conversation's toId. Only senders with the user type code "SGZH" are processed. A local
	 * message with the same UUID is marked sent and takes the server time; otherwise the message
	 * is appended.
	 */
	private void onMayijunMessage(Message message) {
		if (message.getToType() == onCreateMessageToType().getType()
				&& (message.getFromUser().getColUid() == onCreateMessageToType().getToId()
				|| message.getToId() == onCreateMessageToType().getToId())) {
			if (message.getFromUser().getColUtype().equals("SGZH")) {
				for (Message msg : mAdapter.getDatas()) {
					if (msg.getUuid().equals(message.getUuid())) {
						msg.setState(Message.STATE_SEND_OK);
						msg.setCreateTime(message.getCreateTime());
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				mAdapter.add(message);
			}
		}
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onWarn(String warn) {
		// Server warnings are shown to the user as a toast.
		ToastUtils.getInstance(getActivity()).show(warn.toString());
	}

	// ////////////键盘效果//////////////

	@Override
	public void OnKeyBoardStateChange(int state, int height) {

	}

	@Override
	public void OnSendBtnClick(String msg) {

	}

	@Override
	public void OnMultimediaBtnClick() {

	}

	@Override
	public void OnTextChanged(String text) {

	}

	@Override
	public void onToolBarAddClick() {

	}

	@Override
	public void onSendGifClick(EmoticonBean bean) {

	}

	// ///////////页面点击以及滑动效果/////////

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Called repeatedly rather than cached, so every check uses whatever this returns at that
	 * moment.
	 */
	protected abstract MessageToType onCreateMessageToType();

	/**
	 * Receives the shared request callbacks; pager is null when the load comes from the pull
	 * gesture.
	 */
	protected abstract void requestData(
			ObjectRequest<Message, QXResponse<List<Message>>> request,
			Pagination pager);

	/**
	 * Replaced by the server's pager on each response that carries one.
	 */
	private Pagination pager = new Pagination();
	
	/**
	 * Loads only when the list comes to rest at the top and holds more items than are visible.
	 * With no page count yet, the current pager is requested as is. Otherwise the page number
	 * advances while below the count; for example, page 2 of 5 becomes 3, and pageAdvanced lets an
	 * error step it back to 2.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			int firstVisibleItem = mList.getFirstVisiblePosition();
			int visibleItemCount = mList.getLastVisiblePosition()
					- firstVisibleItem;
			int totalItemCount = mAdapter.getCount();
			if (hasMoreData 
					&& !requsting
					&& mAdapter != null
					&& mAdapter.getCount() > 0
					&& firstVisibleItem == 0
					&& (firstVisibleItem + visibleItemCount) < totalItemCount) {
				if (pager.getPageCount() == 0) {
					pb.setVisibility(View.VISIBLE);
					requestData(request, pager);
				} else {
					if (pager.getPageNo() < pager.getPageCount()) {
						pager.setPageNo(pager.getPageNo() + 1);
						pageAdvanced = true;
						pb.setVisibility(View.VISIBLE);
						requestData(request, pager);
					}
				}
			}
	
		}
	}

	/**
	 * Always returns false, in or out of class.
	 */
	@Override
	public boolean back() {
		if (App.getInstance(getActivity()).isInclass()) {
		}
		return false;
	}
	/**
	 * Handles the case the scroll handler skips, where all items fit on screen and the list cannot
	 * scroll. A downward drag at scroll offset 0 then requests with a null pager. It returns false
	 * so the list still gets the touch.
	 */
	private class ListTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();  
	        switch(action)  
	        {  
	        case MotionEvent.ACTION_DOWN:  
	            startY = (int) event.getY();  
	            break;  
	        case MotionEvent.ACTION_MOVE:  
	        	if (requsting) {return false;}
	        	if (!hasMoreData) return false;
	        	int endY = (int) event.getY();
	        	int offY = endY - startY;
	        	if (offY > 0) {
					int firstVisibleItem = mList.getFirstVisiblePosition();
					int visibleItemCount = mList.getLastVisiblePosition()
							- firstVisibleItem;
					int totalItemCount = mAdapter.getCount();
					if (mAdapter != null
							&& mAdapter.getCount() > 0
							&& (firstVisibleItem + visibleItemCount) >= totalItemCount && firstVisibleItem == 0 
							&& getListScrollY() == 0) {
							pb.setVisibility(View.VISIBLE);
							requestData(request, null);
							
						}
				}
	            break;  
	        case MotionEvent.ACTION_UP:  
	            break;  
	        }  
			return false;
		}
		
	}
	/**
	 * Estimates the scroll offset as the first row's hidden part plus whole rows above it, using
	 * the first child's height for every row. An empty list gives 0; first position 0 with top 0
	 * also gives 0.
	 */
	private int getListScrollY() {  
	      View c = mList.getChildAt(0);  
	     
	     if (c == null) {  
	          return 0;  
	     }  
	      int firstVisiblePosition = mList.getFirstVisiblePosition();  
	     int top = c.getTop();  
	     return -top + c.getHeight() * firstVisiblePosition;  
	  }
	protected View headView;
	
	/**
	 * Shared callbacks passed to every requestData call. They drive requsting, the header spinner,
	 * page rollback and hasMoreData. An empty or null result sets hasMoreData false, ending all
	 * later loads.
	 */
	private ObjectRequest<Message, QXResponse<List<Message>>> request = new ObjectRequest<Message, QXResponse<List<Message>>>() {
		

		@Override
		public void onRequestStart() {
			
			requsting = true;
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			requsting = false;
			if (pageAdvanced) {
				pager.setPageNo(pager.getPageNo() - 1);
				pageAdvanced = false;
			}
			pb.setVisibility(View.INVISIBLE);

		}

		@Override
		public void onResponse(QXResponse<List<Message>> response) {
			Log.d("xgw2", "----" + response);
			pageAdvanced = false;
			pb.setVisibility(View.INVISIBLE);
			if (response.getPager() != null) {
				pager = response.getPager();
			}
			requsting = false;
			if (response.getResult() != null && response.getResult().size() > 0) {
			
				mAdapter.addAll(response.getResult(), true);
				
				
				
			} else {
				hasMoreData = false;
			}
		}
	};
	
}
