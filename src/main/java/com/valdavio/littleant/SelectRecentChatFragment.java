/*
 * Shows recent one-to-one chats as a checkable list for choosing contacts. Checked users live in
 * mCheckMaps, a map from uid to user that the caller supplies and may share with other pages.
 * onActivityPrepared requests the user's contacts. Whether that request succeeds or fails, it then
 * fetches recent messages. Group chats and messages involving SGZH-type accounts are dropped, and
 * the rest go to an adapter that re-sorts newest first on each refresh. Each row stands for its
 * "other party": the sender if that is not the logged-in user, otherwise the recipient. Row taps,
 * checkAll and cancelCheck add or remove that party in the map, then call the onItemClickNotify
 * hook.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.utils.DateUtil;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.widget.CircleImageView;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title:最近聊天
 * </p>
 * <p>
 * Description: 最近聊天
 * </p>
 */
public class SelectRecentChatFragment extends PagerItemFragment implements AdapterView.OnItemClickListener {
	
	private ListView mList;
	private RecentChatAdapter mAdapter;
	
	private int deleteStatus;
	/**
	 * Keyed by colUid. It must be supplied through the constructor or setmCheckMaps before rows
	 * are drawn or clicked, because getView and onItemClick read it directly.
	 */
	private Map<Long, Users> mCheckMaps;
	
	private List<Users> userContacts = new ArrayList<Users>();

	public int getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(int deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public SelectRecentChatFragment(){
	}
	public SelectRecentChatFragment(Map<Long, Users> mCheckMaps){
		this.mCheckMaps = mCheckMaps;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		ViewGroup mRootView = (ViewGroup) inflater.inflate(R.layout.recent_chat_layout, container, false);

		mList = (ListView) mRootView.findViewById(R.id.list);
		mList.setDividerHeight(0);
		mList.setOnItemClickListener(this);//条目点击监听
		return mRootView;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// Overriding notifyDataSetChanged makes every refresh, including adds and external
		// redraws, re-sort the data and update the empty view.
		mAdapter = new RecentChatAdapter() {
			@Override
			public void notifyDataSetChanged() {
				//根据创建时间降序排序
				Collections.sort(getDatas(), new Comparator<Message>() {
					@Override
					public int compare(Message lhs, Message rhs) {
						// Orders by creation time, newest first. For times 200 and 100, compare
						// returns -1, so the 200 message comes first; equal times return 0.
						return lhs.getCreateTime().getTime() > rhs.getCreateTime().getTime() ? -1 :
							(lhs.getCreateTime().getTime() < rhs.getCreateTime().getTime() ? 1 : 0);
					}
				});
				super.notifyDataSetChanged();
				// Checked after the base refresh so the empty view follows the current item count.
				if (getCount() == 0) {
					showEmptyView();
				} else {
					dismissEmptyView();
				}
			}
		};
		mList.setAdapter(mAdapter);

		// Both the success and the error callback go on to request recent messages, so the list
		// loads even if contacts fail.
		BusinessService.getInstance(getActivity()).getUserContacts(new ObjectRequest<Users, QXResponse<List<Users>>>() {
			@Override
			public void onRequestStart() {
				showLoading();
			}

			@Override
			public void onResponse(QXResponse<List<Users>> response) {
				dismissLoading();
				BusinessService.getInstance(getActivity()).getRecentMessages(new ObjectRequest<Message, QXResponse<List<Message>>>() {
							@Override
							public void onRequestStart() {
								showLoading();
							}

							@Override
							public void onResponse(QXResponse<List<Message>> response) {
								dismissLoading();
								if(response.getResult() != null){
									for (int i = 0; i < response.getResult().size(); i++) {
										Message message = response.getResult().get(i);
										//剔除圈子聊天信息
										if(message.getToType() == Message.TO_TYPE_CHAT_GROUP){
											continue;
										}
										// A message is dropped if either side has user type SGZH,
										// SGZH_WEB or SGZH_NATIVE; a null side is not checked.
										if(message.getFromUser() != null && (message.getFromUser().getColUtype().equals("SGZH") || message.getFromUser().getColUtype().equals("SGZH_WEB") || message.getFromUser().getColUtype().equals("SGZH_NATIVE"))){
											continue;
										}
										if(message.getToUser() != null &&(message.getToUser().getColUtype().equals("SGZH") || message.getToUser().getColUtype().equals("SGZH_WEB") || message.getToUser().getColUtype().equals("SGZH_NATIVE"))){
											continue;
										}
										mAdapter.add(message);
									}
								}
							}
						});
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				// Same loading and filtering as the success branch above.
				BusinessService.getInstance(getActivity()).getRecentMessages(new ObjectRequest<Message, QXResponse<List<Message>>>() {
							@Override
							public void onRequestStart() {
								showLoading();
							}

							@Override
							public void onResponse(QXResponse<List<Message>> response) {
								dismissLoading();
								if(response.getResult() != null){
									for (int i = 0; i < response.getResult().size(); i++) {
										Message message = response.getResult().get(i);
										//剔除圈子聊天信息
										if(message.getToType() == Message.TO_TYPE_CHAT_GROUP){
											continue;
										}
										if(message.getFromUser() != null && (message.getFromUser().getColUtype().equals("SGZH") || message.getFromUser().getColUtype().equals("SGZH_WEB") || message.getFromUser().getColUtype().equals("SGZH_NATIVE"))){
											continue;
										}
										if(message.getToUser() != null &&(message.getToUser().getColUtype().equals("SGZH") || message.getToUser().getColUtype().equals("SGZH_WEB") || message.getToUser().getColUtype().equals("SGZH_NATIVE"))){
											continue;
										}
										mAdapter.add(message);
									}
								}
							}
						});
			}
		});


	}
	@Override
	protected boolean hasActionBar() {
		return false;
	}
	@Override
	protected String onCreateEmptyMessage() {
		return "你还没有聊天记录哦";
	}
	/**
	 * <p>
	 * Description:最近联系人适配器
	 * </p>
	 */
	public class RecentChatAdapter extends EXBaseAdapter<Message> {

		@Override
		public void add(Message data, boolean isDB) {
			if (data == null) return;
			// Rejects null messages, messages without a sender, and user-targeted messages whose
			// target id is zero or negative.
			if (data.getFromUser() == null || (data.getToType() == Message.TO_TYPE_USER && data.getToId() <= 0)) {
				return;
			}
			super.add(data, isDB);
		}

		@Override
		public void addAll(List<Message> datas, boolean isDB) {
			if (datas != null && datas.size() > 0) {
				// The rejects are gathered first and removed after the loop, because removing
				// during a for-each throws ConcurrentModificationException. The caller's list
				// itself is changed.
				List<Message> toBeRemoved = new ArrayList<Message>();
				for (Message data : datas) {
					if (data == null || (data.getFromUser() == null || (data.getToType() == Message.TO_TYPE_USER && data.getToId() <= 0))) {
						toBeRemoved.add(data);
					}
				}
				datas.removeAll(toBeRemoved);
			}
			super.addAll(datas, isDB);
		}

		@Override
		public void addAll(Set<Message> datas) {
			if (datas != null && datas.size() > 0) {
				// Same filtering as the List overload, applied to the caller's Set in place.
				List<Message> toBeRemoved = new ArrayList<Message>();
				for (Message data : datas) {
					if (data == null || (data.getFromUser() == null || (data.getToType() == Message.TO_TYPE_USER && data.getToId() <= 0))) {
						toBeRemoved.add(data);
					}
				}
				datas.removeAll(toBeRemoved);
			}
			super.addAll(datas);
		}

		@Override
		public int getItemViewType(int position) {
			// View type 1 is a group chat and 0 is a one-to-one chat.
			Message item = getItem(position);
			// 0 用户聊天; 1 群聊
			return item.getToType() == Message.TO_TYPE_CHAT_GROUP ? 1 : 0;
		}

		/**
		 * @param parent
		 * @return 动态构造用户聊天视图
		 */
		private View buildUserChatView(ViewGroup parent) {
			View convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.recent_chat_item_layout, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.check = (CheckBox)convertView.findViewById(R.id.check);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.badgeView = (TextView) convertView.findViewById(R.id.badger);
			holder.gridLayout = (LinearLayout) convertView.findViewById(R.id.gridLayout);
			holder.grid = (GridView) convertView.findViewById(R.id.gridView);
			holder.chatIconView = (ChatIconView) convertView.findViewById(R.id.chatview);
			convertView.setTag(holder);
			return convertView;
		}

		@SuppressLint("WrongConstant")
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View convertView = view;
			if (convertView == null) {
				// 动态加载用户聊天
				convertView = buildUserChatView(viewGroup);
			}

			Message item = getItem(i);
			ViewHolder holder = (ViewHolder) convertView.getTag();

			// Every bind resets these views, so a recycled row never keeps a previous row's badge
			// or message text.
			holder.check.setVisibility(View.VISIBLE);
			holder.badgeView.setVisibility(View.GONE);
			holder.message.setVisibility(View.GONE);

			// The checkbox follows the same "other party" rule as onItemClick: the sender when the
			// sender is not the logged-in user, otherwise the recipient.
			if(item.getFromUser() != null && item.getFromUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
				if(mCheckMaps.containsKey(item.getFromUser().getColUid())){
					holder.check.setChecked(true);
				}else{
					holder.check.setChecked(false);
				}
			}else if(item.getToUser() != null && item.getToUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
				if(mCheckMaps.containsKey(item.getToUser().getColUid())){
					holder.check.setChecked(true);
				}else{
					holder.check.setChecked(false);
				}
			}

			holder.date.setText(DateUtil.formatPrettyNoHasYear(item.getCreateTime()));

			//消息若是单聊类型，则进行如下处理
			if (item.getToType() == Message.TO_TYPE_USER) {
				holder.gridLayout.setVisibility(View.GONE); // 隐藏外层的ChatIconView
				holder.avatar.setVisibility(View.VISIBLE); // 显示单聊圆形头像
				// When the logged-in user sent the message, the row shows the recipient's name and
				// avatar; otherwise it shows the sender's. The "?size=100x100" suffix is appended
				// to the avatar URL.
				if (item.getFromUser().getColUid() == App.getInstance(viewGroup.getContext()).getLoginUsers().getColUid()) {
					if (item.getToType() == Message.TO_TYPE_USER && item.getToUser() != null) {
						// 单人聊天
						holder.name.setText(item.getToUser().getUserName());
					}
					if(item.getToUser() != null && item.getToUser().getAvatar() != null){
						ExUploadImageUtils.getInstance(viewGroup.getContext()).display
								(item.getToUser().getAvatar() + "?size=100x100", holder.avatar, R.drawable.header_default);
					}
				} else {
					if (item.getToType() == Message.TO_TYPE_USER) {
						holder.name.setText(item.getFromUser().getUserName());
					}
					ExUploadImageUtils.getInstance(viewGroup.getContext()).display(item.getFromUser().getAvatar() + "?size=100x100", holder.avatar, R.drawable.header_default);
				}

			} else if (item.getToType() == Message.TO_TYPE_CHAT_GROUP) { // 消息是群聊类型，则进行如下处理
				holder.gridLayout.setVisibility(View.VISIBLE);
				holder.avatar.setVisibility(View.GONE);
				if (item.getToChatGroup() != null) {
					String getname = item.getToChatGroup().getName();
					holder.name.setText(getGroupName(getname));
					ChatGroup group = item.getToChatGroup();
					String get_group_avatar = group.getAvatar();
					// The group avatar is a "#"-separated list of images; "a#b#c" gives three
					// entries for the ChatIconView.
					String[] avatars = get_group_avatar.split("#");
					ArrayList<String> strings = new ArrayList<String>();
					for (int k = 0; k < avatars.length; k++) {
						strings.add(avatars[k]);
					}
					holder.chatIconView.setAvatar(strings);
				}
			}
			return convertView;
		}

		/**
		 * @param gpName
		 * @return 群名超过8个字符时截取前8个字符并加省略号
		 */
		public String getGroupName(String gpName) {
			// A 10-character name becomes its first 8 characters plus "..."; a name of 8 or fewer
			// characters is returned unchanged.
			if (gpName.length() > 8) {
				String s = gpName.substring(0, 8);
				s += "...";
				return s;
			}
			return gpName;
		}

		private class ViewHolder {
			public TextView name; // 姓名
			public TextView message; // 消息
			public TextView date; // 日期
			public CircleImageView avatar; // 单聊圆形头像
			public LinearLayout gridLayout;
			public GridView grid;
			public ChatIconView chatIconView;
			public TextView badgeView;
			public CheckBox check;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		//当 hidden 为false，表示 Fragment 可见
		if(!hidden && mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}


	/*
	 * 点击条目切换选中状态
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The position is used as the adapter index directly, with no header offset.
		Message mat = mAdapter.getItem(i);
		// Toggles the row's other party in the map; a row whose sides are both the logged-in user
		// changes nothing.
		if(mat.getFromUser() != null && mat.getFromUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
			if(mCheckMaps.containsKey(mat.getFromUser().getColUid())){
				mCheckMaps.remove(mat.getFromUser().getColUid());
			}else{
				mCheckMaps.put(mat.getFromUser().getColUid(), mat.getFromUser());
			}
		}else if(mat.getToUser() != null && mat.getToUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
			if(mCheckMaps.containsKey(mat.getToUser().getColUid())){
				mCheckMaps.remove(mat.getToUser().getColUid());
			}else{
				mCheckMaps.put(mat.getToUser().getColUid(), mat.getToUser());
			}
		}
		// The hook runs before the redraw, so listeners see the updated map.
		onItemClickNotify();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Empty hook, called after each map change made by a tap, checkAll or cancelCheck; subclasses
	 * can override it.
	 */
	protected void onItemClickNotify(){

	}


	/**
	 * Lets another view untick a user by uid; an absent uid only causes a redraw.
	 */
	public void onCheckedClick(long uid){
		if(mCheckMaps.containsKey(uid)){
			mCheckMaps.remove(uid);
		}
		//通知刷新
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The adapter must already exist, so call this only after onActivityPrepared has run.
	 */
	public void setmCheckMaps(Map<Long, Users> mCheckMaps){
		this.mCheckMaps = mCheckMaps;
		//通知刷新
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds the other party of every loaded row. Users already in the map are left as they are, so
	 * a user who appears in several rows is stored once.
	 */
	public void checkAll(){
		List<Message> datas = mAdapter.getDatas();
		for(int i = 0; i < datas.size(); i++){
			Message mat = datas.get(i);
			if(mat.getFromUser() != null && mat.getFromUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
				if(!mCheckMaps.containsKey(datas.get(i).getFromUser().getColUid())){
					mCheckMaps.put(datas.get(i).getFromUser().getColUid(), datas.get(i).getFromUser());
				}
			}else if(mat.getToUser() != null && mat.getToUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
				if(!mCheckMaps.containsKey(datas.get(i).getToUser().getColUid())){
					mCheckMaps.put(datas.get(i).getToUser().getColUid(), datas.get(i).getToUser());
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		onItemClickNotify();
	}

	/**
	 * Removes only users who appear in the current rows; entries added from other pages stay in
	 * the map.
	 */
	public void cancelCheck(){
		for(int i = 0; i < mAdapter.getDatas().size(); i++){
			Message mat = mAdapter.getDatas().get(i);
			if(mat.getFromUser() != null && mat.getFromUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
				if(mCheckMaps.containsKey(mAdapter.getDatas().get(i).getFromUser().getColUid())){
					mCheckMaps.remove(mAdapter.getDatas().get(i).getFromUser().getColUid());
				}
			}else if(mat.getToUser() != null && mat.getToUser().getColUid() != App.getInstance(getActivity()).getLoginUsers().getColUid()){
				if(mCheckMaps.containsKey(mAdapter.getDatas().get(i).getToUser().getColUid())){
					mCheckMaps.remove(mAdapter.getDatas().get(i).getToUser().getColUid());
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		onItemClickNotify();
	}
}
