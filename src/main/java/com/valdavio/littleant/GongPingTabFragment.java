/*
 * Hosts a GongpingFragment child whose anonymous subclass decides how a tapped image opens and how
 * back presses close it. For a non-student, a message tied to a competition opens a
 * CompetitionImageShowFragment of other users' images from that competition; otherwise a
 * NotesPhotoFragment slideshow of every type-1 attachment opens. In class, a teacher's shake while
 * the slideshow is up uploads a bitmap of the slideshow view and broadcasts the returned URL over
 * ClazzConnection. The tab also listens on that connection: a click on shoutuLayout sends
 * "class_shoutu" and the reply opens ImageGongPingFirstFragment. The sensorHelper field is shared
 * by the slideshow, the shake handler and that fragment.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.MessageToType;
import com.valdavio.littleant.modle.SensorManagerHelper;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.ImageUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.ClazzConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class GongPingTabFragment extends BaseFragment implements View.OnClickListener,OnWSListener {

	private GongpingFragment gongpingFragment;
	private ImageGongPingFirstFragment imageGongPingFirstFragment;
	private ImageView imageShouTu;
	private LinearLayout shoutuLayout;
	/**
	 * Starts true and gates both the shoutu click and the shake push; setPushShouTuClick also
	 * copies it into imageGongPingFirstFragment.
	 */
	private boolean isPushShouTuClick=true;
	/**
	 * Only created when the slideshow opens for a teacher in class; the slideshow's onDestroy
	 * stops it and sets it back to null.
	 */
	private SensorManagerHelper sensorHelper;
	public GongPingTabFragment(long mVid) {
		super();
		this.mVid = mVid;
	}
	@Override
	public View onCreateContentView(LayoutInflater inflater,ViewGroup container) {
		View rootView = inflater.inflate(R.layout.gongping_tab_layout,container,false);
		imageShouTu = (ImageView)rootView.findViewById(R.id.image_shoutu);
		shoutuLayout = (LinearLayout)rootView.findViewById(R.id.shoutuLayout);
		imageShouTu.setImageResource(R.drawable.icon_shoutu_new_bf);
		shoutuLayout.setOnClickListener(this);
		// The cast requires shoutuLayout's parent to be a RelativeLayout; class mode 1 uses the
		// dp_150_180 margin and any other mode uses dp_90_110.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shoutuLayout.getLayoutParams();
		if(App.getInstance(getActivity()).getClassMode()==1){
			layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_150_180);
		}else{
			layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_90_110);
		}
		shoutuLayout.setLayoutParams(layoutParams);
		return rootView;
	}

	private long mVid;
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		gongpingFragment = new GongpingFragment(mVid){

			private NotesPhotoFragment imageSildeFragment;
			private CompetitionImageShowFragment competitionImageShowFragment;

			@Override
			protected boolean isShowGongPingSendDialog() {
				// Routed through the outer method so a subclass of this tab can change the answer
				// for the child.
				return GongPingTabFragment.this.isShowGongPingSendDialog();
			};

			@Override
			protected void showAdapterImages(Message message) {
				if(message.getCompetition()!=null&&!isStudent) {
					//对于学生来说，还是预览大图好了。
					long comid = message.getCompetition().getId();
					List<Message> cpmts = new ArrayList<Message>();
					for (Message msg : mAdapter.getDatas()) {
						if (msg.getAttachment() != null
								&& msg.getAttachment().getType() == 1&&msg.getCompetition()!=null) {
							if (msg.getCompetition().getId() == comid&&msg.getFromUser().getColUid()!= App.getInstance(getActivity()).getLoginUsers().getColUid()) {
								cpmts.add(msg);
							}
						}
					}
					if(cpmts.size()>0) {
						// Held in a final local so the anonymous CompetitionImageShowFragment can
						// return it.
						final MessageToType type = onCreateMessageToType();
						competitionImageShowFragment = new CompetitionImageShowFragment(cpmts) {
							@Override
							protected MessageToType onCreateMessageToType() {
								return type;
							}
						};
						addContentFragment(competitionImageShowFragment);
						return;
					}
				}
				// The list keeps adapter order, while the map is keyed by address; a repeated
				// address shows twice in the list but maps only to the sender seen last.
				ArrayList<String> data_string=new ArrayList<String>();
				TreeMap<String, Users> stringUsersTreeMap = new TreeMap<String, Users>();
				if(mAdapter.getDatas().size()>0){
					List<Message> datas = mAdapter.getDatas();
					for (int i=0;i<datas.size();i++){
						MessageAttachMent attachMent = datas.get(i).getAttachment();
						if(attachMent!=null&&attachMent.getType()==1){
							data_string.add(attachMent.getAddress()
									);
							stringUsersTreeMap.put(attachMent.getAddress(), datas.get(i).getFromUser());
						}
					}
				}

				// The tapped message's own attachment address is the starting image, so that
				// message must carry an attachment.
				imageSildeFragment = new NotesPhotoFragment(data_string,stringUsersTreeMap,message.getAttachment().getAddress()){

                    @Override
                    public void onDestroy() {
                        super.onDestroy();
						// Clearing the reference lets back() skip this fragment and makes the
						// shake handler ignore later shakes.
						imageSildeFragment = null;
						if(GongPingTabFragment.this.sensorHelper!=null){
							GongPingTabFragment.this.sensorHelper.stop();
							GongPingTabFragment.this.sensorHelper = null;
						}

                    }

                    @Override
                    public boolean onContextItemSelected(MenuItem item) {
                        return false;
                    }

					@Override
					protected void onActivityPrepared(Bundle savedInstanceState) {
						super.onActivityPrepared(savedInstanceState);
						// Shake-to-push is set up only when the app is in class and the login
						// user's colUtype is "TEAC".
						if(App.getInstance(getActivity()).isInclass()){
							if(App.getInstance(getActivity()).getLoginUsers().getColUtype().equals("TEAC"))
							{
								GongPingTabFragment.this.sensorHelper = new SensorManagerHelper(getActivity());
								GongPingTabFragment.this.sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
									@Override
									public void onShake() {
										Log.d("xgw2","----"+GongPingTabFragment.this.isHidden());
										// Pushes only if this tab is visible, the slideshow and
										// its root view still exist, and pushing is enabled.
										if (!GongPingTabFragment.this.isHidden() && imageSildeFragment != null && imageSildeFragment.rootView != null && GongPingTabFragment.this.isPushShouTuClick) {
											pushHandout(imageSildeFragment.rootView);
										}
									}
								});
							}
						}
					}
				};
				addContentFragment(imageSildeFragment);
			}


			@SuppressLint("NewApi")
			private void pushHandout(View view) {
				// The bitmap is taken from the view before the background task starts, so the task
				// works on a snapshot, not the live view.
				final Bitmap bitmap = createViewBitmap( view);
				new ExAsyncTask<RequestParams>() {
					@Override
					public RequestParams doInBackground() {
						RequestParams params = new RequestParams();
						try {
							InputStream in;
							// On ICE_CREAM_SANDWICH and later the image is sent as WEBP at quality
							// 70; otherwise the two-argument overload is used at quality 75 with a
							// .jpg name. In both cases the stream's available() count is passed as
							// the part length.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								in = ImageUtils.bitmap2InputStream(bitmap, Bitmap.CompressFormat.WEBP, 70);
								params.addBodyParameter("file", in,
										in.available(), "123.webp");
								params.addBodyParameter("fileFileName",
										"123.webp");

							} else {
								in = ImageUtils.bitmap2InputStream(bitmap, 75);
								params.addBodyParameter("file", in,
										in.available(), "123.jpg");
								params.addBodyParameter("fileFileName", "123.jpg");

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return params;
					}

					@Override
					public void onPostExecute(RequestParams params) {
						// Runs after doInBackground, so the HTTP upload starts from here with the
						// prepared params.
						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST,App.UPLOAD_URL_NEW,
								params, new RequestCallBack<String>() {

									@Override
									public void onLoading(long total, long current,
														  boolean isUploading) {
									}

									@Override
									public void onFailure(HttpException erro, String smg) {
										ToastUtils.getInstance(getActivity()).show("上传图片失败!");
									}

									@Override
									public void onSuccess(ResponseInfo<String> res) {
										// The response body is forwarded as the URL, and "toBoard"
										// is set to true in the pushHandout command.
										if (res.result != null) {
											JsonProtocol protocol = new JsonProtocol("pushHandout");
											protocol.put("url",res.result);
											protocol.put("toBoard",true);
											ClazzConnection.getInstance(getActivity()).send(protocol);
										}
									}
								});
					}
				}.execute();
			}



			@Override
			public boolean back() {
				// Closes the slideshow if it is open, else the competition view, one per call. It
				// returns true only when something was closed, so the caller knows the press was
				// handled.
				boolean back=false;
				if(imageSildeFragment!=null){
					imageSildeFragment.finish();
					imageSildeFragment = null;
					back=true;
				} else
				if(competitionImageShowFragment!=null){
					competitionImageShowFragment.finish();
					competitionImageShowFragment = null;
					back=true;
				}
				return back;
			}


		};

	    // Registration is undone in onDestroy; without it onMessage would never see the
	    // class_shoutu reply.
	    ClazzConnection.getInstance(getActivity()).addWSListener(this);
		// Uses commitAllowingStateLoss so the transaction does not throw if state was already
		// saved.
		getChildFragmentManager().beginTransaction().replace(R.id.gongPingfragmentLayout, gongpingFragment).commitAllowingStateLoss();
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onDestroy() {
		super.onDestroy();
		ClazzConnection.getInstance(getActivity()).removeWSListener(this);
		// Only removes the child when the activity still exists and is not dead and the child is
		// already detached.
		if (getActivity() != null && !((BaseActivity) getActivity()).isDead() && gongpingFragment != null
				&& gongpingFragment.isDetached()) {
			getChildFragmentManager().beginTransaction().remove(gongpingFragment).commitAllowingStateLoss();
		}
	}

	@SuppressLint("WrongConstant")
	public void shouImageShouTu(boolean isShow) {
		imageShouTu.setVisibility(isShow?ImageView.VISIBLE:ImageView.GONE);
		// Forwards the same visibility to the open ImageGongPingFirstFragment, if any.
		if(imageGongPingFirstFragment!=null){
			imageGongPingFirstFragment.shouImageShouTu(isShow);
		}

	}
	
	public boolean back() {
		if (gongpingFragment != null) {
			return gongpingFragment.back();
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		// When pushing is disabled, a toast is shown and nothing is sent.
		if(!isPushShouTuClick){
			ToastUtils.getInstance(getActivity()).show(ResUtils.getString(R.string.fu_teacher));
			return;
		}
		if(v==shoutuLayout){
			// The loading dialog stays up until onMessage receives a class_shoutu reply with type
			// 0 and a "now" value.
			showLoadingDialog();
			JsonProtocol shoutu = new JsonProtocol("class_shoutu");
			shoutu.put("type",0);
			ClazzConnection.getInstance(getActivity()).send(shoutu);
		}
	}

	protected boolean isShowGongPingSendDialog() {
		return true;
	}

	public void setPushShouTuClick(boolean isPushShouTuClick) {
		if(imageGongPingFirstFragment!=null) {
			imageGongPingFirstFragment.setShouTuClick(isPushShouTuClick);
		}
		this.isPushShouTuClick = isPushShouTuClick;
	}

	@Override
	public void onConnect(boolean isReconnect) {

	}

	@Override
	public void onMessage(JsonProtocol protocol) {
		if(protocol.getCommand().equals("class_shoutu")&&protocol.has("type")){
			int type = (int) protocol.get("type");
			// Only a type 0 reply carrying "now" is handled; other class_shoutu replies leave the
			// dialog showing.
			if(type==0&&protocol.has("now")){
				dismissLoadingDialog();
				long now= (long) protocol.get("now");
				ToastUtils.getInstance(getActivity()).show("收图模式已开启!");
				imageGongPingFirstFragment = new ImageGongPingFirstFragment(now) {
					@Override
					protected void onActivityPrepared(Bundle savedInstanceState) {
						super.onActivityPrepared(savedInstanceState);
						// Stops the shake detector while this fragment is shown, so shakes cannot
						// push a handout behind it.
						if(GongPingTabFragment.this.sensorHelper!=null){
							GongPingTabFragment.this.sensorHelper.stop();
						}
					}

					@Override
					public void onDestroy() {
						super.onDestroy();
						// Restarts the detector on close only if it still exists and pushing is
						// still enabled.
						if(GongPingTabFragment.this.sensorHelper!=null&&GongPingTabFragment.this.isPushShouTuClick){
							GongPingTabFragment.this.sensorHelper.start();
						}
					}
				};
				addContentFragment(imageGongPingFirstFragment);
			}

		}
	}

	@Override
	public void onError(String error) {

	}

	@Override
	public void onWarn(String warn) {

	}

	@Override
	public void onClose() {

	}
}
