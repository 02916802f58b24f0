/*
 * Shows one user's sent messages as a list, loading page 1 when the activity is ready and older
 * pages on pull-to-refresh. mPagination is replaced by the server's pager after each response, and
 * it decides whether another page is fetched. Tapping a message plays or stops audio, opens a web
 * page, or opens a photo slider over every image in the adapter. Audio state is shared through
 * AudioPlayer's singleton and the attachments' playing flags.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.StudentRecordAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class StudentChatRecordFragment extends BaseFragment{

	private ListView mListView;
	private StudentRecordAdapter mAdapter;

	private boolean mIsRefreshing;
	protected Pagination mPagination = new Pagination(20);
	private Users users;
	/**
	 * The no-argument constructor lets the framework recreate the fragment; users is then restored
	 * from the arguments in onCreate.
	 */
	public StudentChatRecordFragment() {
	}
	public StudentChatRecordFragment(Users users) {
		super();
		this.users = users;
		Bundle args = new Bundle();
		// Stored as a Serializable argument so the user survives recreation, which a field alone
		// would not.
		args.putSerializable("users", users);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			users = (Users) getArguments().getSerializable("users");
		}
	}
	private ExSwipeRefreshLayout mPullToRefreshView;

	/**
	 * Relies on mListView and mPullToRefreshView already being set by onCreateContentView.
	 */
	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		mAdapter = new StudentRecordAdapter(mListView);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnMessageClickListener(new StudentRecordAdapter.OnMessageClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onMessageClick(Message message, int position) {
				MessageAttachMent attachMent = message.getAttachment();
				if(attachMent != null){
					// 2: audio, 4: web link, 1: image
					if(attachMent.getType() == 2) {
						startOrStopAudioPlaying(attachMent);
					}else if(attachMent.getType() == 4){
						String address = attachMent.getAddress();
						startFragment(new WebViewFragment(address));
					}else if(attachMent.getType() == 1){
						ArrayList<String> datas=new ArrayList<>();
						// Collects the addresses of every image attachment the adapter holds, in
						// list order, so the slider can page through all of them.
						for(int i = 0 ; i < mAdapter.getCount() ; i++){
							Message msg = mAdapter.getItem(i);
							MessageAttachMent atc = msg.getAttachment();
							if(atc != null){
								if(atc.getType() == 1){
									datas.add(atc.getAddress());
								}
							}
						}
						// getChildAt takes an index among visible rows only, so the adapter
						// position is shifted by the first visible position. For example, position
						// 7 with first visible 5 gives child 2.
						View childView = mListView.getChildAt(position- mListView.getFirstVisiblePosition());
						ImageView imageView = (ImageView) childView.findViewById(R.id.image_view);
						ActivityOptionsCompat compat = ActivityOptionsCompat.
								makeScaleUpAnimation(imageView, imageView.getMeasuredWidth()/2 ,imageView.getMeasuredHeight()/2, 0, 0);
						Intent intent = new Intent(getActivity(), PhotoSlideActivity.class);
						intent.putExtra("datas", datas);
						intent.putExtra("currentData", attachMent.getAddress());
						getActivity().startActivity(intent, compat.toBundle());
					}
				}
			}
		});
		/**
		 * 刷新
		 */
		mPullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mPagination != null) {
					// The spinner is cleared at once; any page request runs without it.
					mPullToRefreshView.setRefreshing(false);
					// Page 1 with a page count of 0 means there is nothing to fetch, so a toast is
					// shown.
					if (mPagination.getPageNo() == 1 && mPagination.getPageCount() == 0) {
						mPagination.setPageNo(1);
						mIsRefreshing = false;
						mPullToRefreshView.setRefreshing(false);
						Log.d("xgw2", "1");
						ToastUtils.getInstance(getActivity()).show("没有聊天记录了");
					} else if (mPagination.getPageNo() < mPagination.getPageCount()) {
						mPagination.setPageNo(mPagination.getPageNo() + 1);
						Log.d("xgw2", "2");
						WebService.getInsance(getActivity()).getUserSendedMessages(new ObjectRequest<Message, QXResponse<List<Message>>>() {

							@Override
							public void onRequestStart() {
								super.onRequestStart();
								mIsRefreshing = true;
							}
							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								mIsRefreshing = false;
								mPullToRefreshView.setRefreshing(false);
							}

							@Override
							public void onResponse(QXResponse<List<Message>> response) {
								super.onResponse(response);
								mIsRefreshing = false;
								Log.d("xgw2", "3");
								mPullToRefreshView.setRefreshing(false);
								if (response.getResult() != null) {
									mAdapter.addAll(response.getResult(),true);
								}
								if (response.getPager() != null) {
									mPagination = response.getPager();
								} else {
									// Without a pager the count becomes -1. No page number is
									// below -1, so further pulls send nothing.
									mPagination.setPageCount(-1);
								}
							}
						}, users.getColUid() + "", mPagination.getPageNo() + "");
					}
				}else {
					mPullToRefreshView.setRefreshing(false);
				}
			}
		});
		/**
		 * 获取聊天记录
		 */
		WebService.getInsance(getActivity()).getUserSendedMessages(new ObjectRequest<Message, QXResponse<List<Message>>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissLoadingDialog();
				ToastUtils.getInstance(getActivity()).show(error.getMessage());
			}

			@Override
			public void onResponse(QXResponse<List<Message>> response) {
				super.onResponse(response);
				dismissLoadingDialog();
				// The first page is added with the one-argument addAll, while later pages pass
				// true.
				mAdapter.addAll(response.getResult());
				if (response.getPager() != null) {
					mPagination = response.getPager();
				}
			}

			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLoadingDialog();
			}
		},users.getColUid()+"","1");
	}
	@Override
	public View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ex_homowork_layout_teacher, viewGroup, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		return rootView;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}


	/**
	 * Gathers every image address in the adapter and opens NotesPhotoFragment at the given
	 * message's image.
	 */
	protected void showAdapterImages(Message message) {
		ArrayList<String> data_string = new ArrayList<>();
		if (mAdapter.getDatas().size() > 0) {
			List<Message> datas = mAdapter.getDatas();
			for (int i = 0; i < datas.size(); i++) {
				MessageAttachMent attachMent = datas.get(i).getAttachment();
				if (attachMent != null) {
					if (attachMent.getType() == 1) {
						data_string.add(attachMent.getAddress());
					}
				}
			}
		}
		addContentFragment(new NotesPhotoFragment(data_string, message.getAttachment().getAddress()));
	}

	/**
	 * Prefers the locally saved audio address over the remote one. If audio is playing, everything
	 * is stopped first, and a new clip starts only when its address differs. Tapping the clip that
	 * is already playing therefore just stops it.
	 */
	private void startOrStopAudioPlaying(final MessageAttachMent attachMent) {
		if(attachMent.getType() == 2){
			String audio = attachMent.getSavedAddress();
			if(audio == null) audio = attachMent.getAddress();
			if(audio != null){
				if(AudioPlayer.getInstance().isPlaying()){
					stopAllAudioPlaying();
					if(!AudioPlayer.getInstance().getPlayUrl().equals(audio)){
						AudioPlayer.getInstance().startPlay(audio, new AudioPlayer.AudioPlayListener() {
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
				}else{
					AudioPlayer.getInstance().startPlay(audio, new AudioPlayer.AudioPlayListener() {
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

	/**
	 * Stops the shared player and clears the playing flag on every audio attachment the adapter
	 * reports, so no row still shows as playing.
	 */
	private void stopAllAudioPlaying() {
		AudioPlayer.getInstance().stopPlay();
		List<MessageAttachMent> ats = mAdapter.getAudioAttachMents();
		for (MessageAttachMent ment : ats) {
			ment.setPlaying(false);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public String getTitle(Context context) {
		// The title is the user's name followed by a fixed suffix.
		return users.getName()+"聊天记录";
	}
}
