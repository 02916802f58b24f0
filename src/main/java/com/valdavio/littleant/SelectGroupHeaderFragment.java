/*
 * Lets the user pick one new owner for a chat group and submit the choice. onActivityPrepared sets
 * up the list adapter and the "完成" action, then getStructure loads the group's members into the
 * adapter and preselects the current owner in mChecked. Tapping a row rewrites mChecked, and the
 * adapter redraws every checkbox from it. Tapping "完成" with a selection calls setHeader, which
 * sends the first checked user's uid to the server. On success it hands isRefresh=true back to the
 * previous page and calls the onSetFinish hook.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动选择群主
 */
public class SelectGroupHeaderFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ExSwipeRefreshLayout mPullToRefresh; // 刷新控件
	private MyAdapter myAdapter; // 适配器
	private ListView mListView; // 展示群成员
	private String structureId; // 圈子id
	/**
	 * Used as the id string when getStructure loads the group and its members.
	 */
	private long chatGroupId; // 群组id
	private String ownerId;// 群主id
	/**
	 * Read once, when the fragment instance is created; it is sent as the requesting user in
	 * setHeader.
	 */
	String userId = App.getInstance(getActivity()).getLoginUsers()
			.getColUid() + ""; // 当前登录用户id
	/**
	 * Only source of truth for the ticks: getView derives each checkbox from it, onItemClick
	 * rewrites it, and setHeader reads its element 0.
	 */
	private ArrayList<Users> mChecked = new ArrayList<Users>(); // 存已经选中的数据

	/**
	 * structureId is only sent with the owner update; chatGroupId is only used to load the group.
	 */
	public SelectGroupHeaderFragment(String structureId, long chatGroupId) {
		super();
		this.structureId = structureId;
		this.chatGroupId = chatGroupId;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View root = inflater.inflate(R.layout.ex_homework_layout, container, false);
		mPullToRefresh = (ExSwipeRefreshLayout) root.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) root.findViewById(R.id.list_view);
		mListView.setOnItemClickListener(this); // 点击条目的监听，让群成员选择
		return root;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return getString(R.string.set_group_header);// 标题：设置群主
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		// Pull-to-refresh is off because the member list is loaded once, in getStructure below.
		mPullToRefresh.setCanRefresh(false);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);

		/*******************************************************************
		 * 设置actionbar右边视图
		 */
		setRightText("完成");
		getRightText().setOnClickListener(this);

		// Runs after the adapter is attached, so the response can fill it and redraw the checked
		// owner straight away.
		getStructure();// 获取群成员
	}

	@Override
	public void onClick(View view) {
		if (view == getRightText()) {// 如果是点击完成
			// An empty selection blocks the request, so setHeader can read mChecked.get(0) without
			// a size check.
			if (mChecked.size() != 0) {
				setHeader();
			} else {// 没有选择群主
				EXToastUtils.getInstance(getActivity()).show("请选择群主");
			}
		}
	}

	private static class ViewHolder {
		TextView tv_name; // 群成员姓名
		CheckBox checkBox; // 单选框
		CircleImageView image; // 展示群成员头像
	}

	private class MyAdapter extends EXBaseAdapter<Users> {

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A recycled row already carries its ViewHolder in the tag, so inflating and lookups
			// happen only for new rows.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.structure_select_item_layout, viewGroup, false);
				ViewHolder holder = new ViewHolder();
				holder.tv_name = (TextView) view.findViewById(R.id.name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				holder.image = (CircleImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			Users users = getItem(i);
			holder.tv_name.setText(users.getName());
			Glide.with(getActivity()).load(users.getAvatar()).into(holder.image);
			// 显示被选中用户
			holder.checkBox.setChecked(mChecked.contains(users));
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The ListView position counts header views; with one header, position 3 maps to adapter
		// item 2.
		int index = i - mListView.getHeaderViewsCount();
		Users bean = myAdapter.getItem(index);
		if (bean != null) {
			boolean equals = mChecked.contains(bean);
			// Tapping the ticked row empties the selection, and tapping another row replaces it.
			// After any tap mChecked holds zero or one user.
			if (equals) {
				mChecked.clear();
			} else {
				mChecked.clear();
				mChecked.add(bean);
			}
			myAdapter.notifyDataSetChanged();
		}
	}

	private void getStructure() {
		// 查询群主以及群成员
		WebService
				.getInsance(getActivity())
				.getChatGroupById(new ObjectRequest<ChatGroup, QXResponse<ChatGroup>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<ChatGroup> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						ChatGroup chatGroup = response.getResult();
						if (chatGroup != null) {
							// 获取群主id
							ownerId = chatGroup.getOwnerId() + "";
							// 获得所有群组成员
							List<Users> members = chatGroup.getMembers();
							// Preselecting the current owner lets "完成" be pressed without tapping
							// any row.
							mChecked.add(chatGroup.getOwner());
							// 展示
							myAdapter.addAll(members);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						EXToastUtils.getInstance(getActivity()).show
								(error.getMessage());
					}
				}, chatGroupId + "");
	}

	private void setHeader() {
		Users users = mChecked.get(0);
		WebService
				.getInsance(getActivity())
				.updateStructureChatGroupOwner(new ObjectRequest<Boolean, QXResponse<Boolean>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						Boolean result = response.getResult();
						// Only a true result counts as success; any other result shows the failure
						// toast.
						if (result) {
							Bundle bundle = new Bundle();
							bundle.putBoolean("isRefresh", true);
							// Returns the flag to the previous page before this page closes, so
							// that page can reload the new owner.
							finishForResult(bundle); // 通知上一页刷新
							EXToastUtils.getInstance(getActivity()).show(getString(R.string.set_successfully));
							onSetFinish(users);
						} else {
							EXToastUtils.getInstance(getActivity()).show(R.string.set_to_fail);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						EXToastUtils.getInstance(getActivity()).show(
								error.getMessage());
					}
				}, userId, structureId, users.getColUid() + "");
	}

	/**
	 * Empty hook, called after a successful update with the chosen user; subclasses can override
	 * it.
	 */
	public void onSetFinish(Users users) {
	}

	// 发送群主
	private void sendGroup(String chatGroupId, String ownerId) {
		// 通过消息连接发送群组更新协议
		JsonProtocol protocol = new JsonProtocol("chatgroup_update");
		protocol.put("chatGroupId", chatGroupId);
		protocol.put("ownerId", ownerId);
		MsgConnection.getInstance(getActivity()).send(protocol);
	}
}
