/*
 * Lists the logged-in user's chat groups in a pull-to-refresh list that RequestFragment<ChatGroup>
 * pages through. onCreateContentView inflates the layout and keeps the list and refresh views, and
 * the base class gets them back through the two onCreate hooks. requestData supplies the page
 * fetch, and onActivityPrepared attaches the adapter and starts the first load. Tapping a row
 * opens UserChatFragment for that group, and this list reloads itself when that screen finishes
 * with "isRefresh" set.
 */
package com.valdavio.littleant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.ChatGroup;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.Pagination;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.widget.ChatIconView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SelfGroupChatFragment extends RequestFragment<ChatGroup>
		implements AdapterView.OnItemClickListener {
	/**
	 * Stays null until onActivityPrepared runs, and onItemClick reads rows from it, so clicks
	 * depend on that method having run.
	 */
	public SelfGroupAdapter selfGroupAdapter;
	private ExSwipeRefreshLayout mPullToRefreshView;
	private ListView mListView;

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// Inflates with the container's context, so container must not be null here.
		View view = LayoutInflater.from(container.getContext()).inflate(
				R.layout.ex_homowork_layout_teacher, container, false);
		mPullToRefreshView = (ExSwipeRefreshLayout) view
				.findViewById(R.id.pull_to_refresh);
		mListView = (ListView) view.findViewById(R.id.list_view);
		// Clicks go to onItemClick, which uses the click position directly as an index into
		// selfGroupAdapter.
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	protected View onCreateAbsListView() {
		return mListView;
	}

	@Override
	protected ExSwipeRefreshLayout onCreatePullToRefreshView() {
		return mPullToRefreshView;
	}

	@Override
	protected void requestData(
			ObjectRequest<ChatGroup, QXResponse<List<ChatGroup>>> requestcallback,
			Pagination pagination) {
		// Sends the user id and page number as strings, so page 2 goes out as "2".
		WebService.getInsance(getActivity()).getUserChatGroup(
				requestcallback,
				String.valueOf(App.getInstance(getActivity()).getLoginUsers()
						.getColUid()), "" + pagination.getPageNo());
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		// The base class is prepared first, then refresh is enabled and the adapter is installed
		// before requestFirstData starts loading.
		super.onActivityPrepared(savedInstanceState);
		mPullToRefreshView.setCanRefresh(true);
		selfGroupAdapter = new SelfGroupAdapter();
		mListView.setAdapter(selfGroupAdapter);
		requestFirstData();
	}

	/**
	 * Builds one row per ChatGroup: the group icon made from its avatars, a shortened name, the
	 * member count, the owner line and a divider.
	 */
	public class SelfGroupAdapter extends EXBaseAdapter<ChatGroup> {

		@Override
		@SuppressLint("WrongConstant")
		public View getView(int position, View convertview, ViewGroup parent) {
			// Rows are inflated only once and then reused, so every field set below must be reset
			// on each call.
			if (convertview == null) {
				convertview = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ex_self_group_chat_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) convertview.findViewById(R.id.message);
				holder.name = (TextView) convertview.findViewById(R.id.name);
				holder.ownerText = (TextView) convertview
						.findViewById(R.id.ownerText);
				holder.grid = (GridView) convertview.findViewById(R.id.gridView);
				holder.line = convertview.findViewById(R.id.line);
				holder.bumen = (TextView) convertview.findViewById(R.id.bumen);
				holder.chatIconView = (ChatIconView) convertview.findViewById(R.id.chatview);
				convertview.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertview.getTag();
			ChatGroup chatGroup = getItem(position);
			// The avatar string holds '#'-separated entries, so "a.png#b.png" gives two icons.
			// String.split drops trailing empty parts, so "a.png#" gives one.
			String s1[] = chatGroup.getAvatar().split("#");
			ArrayList<String> array = new ArrayList<String>();
			for (int i = 0; i < s1.length; i++) {
				array.add(s1[i]);
			}
			// Both branches set visibility because a reused row may still show the label from its
			// last group.
			if (chatGroup.getType() == 1) {// 部门
				holder.bumen.setVisibility(View.VISIBLE);
			} else {
				holder.bumen.setVisibility(View.GONE);
			}
			holder.name.setText(getGroupName(chatGroup.getName()));
			Log.d("kk", "chatGroup.getMembers()"
					+ chatGroup.getMembers().size() + ".....icons"
					+ array.size() + "...name"
					+ getGroupName(chatGroup.getName()));
			holder.chatIconView.setAvatar(array);
			// Shows the member count followed by a fixed suffix.
			holder.title.setText(chatGroup.getMembers().size() + "人");
			if (chatGroup.getOwner() != null) {
				String ownerName = chatGroup.getOwner().getUserName();
				// The prefix is rendered in colour through Html.fromHtml. With no owner the text
				// is cleared, so a reused row does not keep an old owner's name.
				String s = "<font color='#6BB204'>群主:&nbsp&nbsp</font>"
						+ ownerName;
				holder.ownerText.setText(Html.fromHtml(s));
			} else {
				holder.ownerText.setText("");
			}
			// With no data the divider keeps whatever visibility the reused row last had.
			if (getDatas() == null || getDatas().size() == 0) {
				return convertview;
			}
			// The last row hides its divider. With 5 groups only position 4 hides it.
			if (position == getDatas().size() - 1) {
				holder.line.setVisibility(View.GONE);
			} else {
				holder.line.setVisibility(View.VISIBLE);
			}
			return convertview;
		}

		private class ViewHolder {
			private TextView bumen;
			private ChatIconView chatIconView;
			private TextView title;
			private TextView ownerText;
			private GridView grid;
			private View line;
			private TextView name;
		}
	}

	/**
	 * Shows one image per string, loaded through the app's bitmap loader. A null item leaves the
	 * reused image view as it was.
	 */
	private class BottomGroupItemAdapter extends EXBaseAdapter<String> {

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			if (convertview == null) {
				ViewHolder holder = new ViewHolder();
				convertview = LayoutInflater.from(getActivity()).inflate(
						R.layout.self_group_grid_item_layout, parent, false);
				holder.image = (ImageView) convertview
						.findViewById(R.id.studentImage);
				convertview.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertview.getTag();
			String string = getItem(position);
			if (string != null) {
				App.getInstance(getActivity()).getBitmapUtils()
						.display(holder.image, string);
			}
			return convertview;
		}

		class ViewHolder {
			private ImageView image;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An anonymous UserChatFragment subclass is created for the tapped group so its result can
		// be intercepted.
		startFragment(new UserChatFragment(selfGroupAdapter.getItem(position)) {

			@Override
			protected void finishForResult(Bundle bundle) {
				super.finishForResult(bundle);
				// The bundle must not be null. A missing key counts as false, so the list reloads
				// only when the child screen asks for it.
				boolean isRefresh = bundle.getBoolean("isRefresh", false);
				if (isRefresh) {
					SelfGroupChatFragment.this.autoRefreshData();
				}
			}

		});
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	/**
	 * Names longer than 10 characters keep their first 10 and get "..." added, so "ABCDEFGHIJKL"
	 * becomes "ABCDEFGHIJ...". A name of exactly 10 stays as it is. gpName must not be null.
	 */
	public String getGroupName(String gpName) {
		if (gpName.length() > 10) {
			gpName = gpName.substring(0, 10);
			gpName += "...";
		}
		return gpName;
	}

	@Override
	public String getTitle(Context context) {

		// The title comes from a string resource, not from the context argument.
		return ResUtils.getString(R.string.My_Group_chat);
	}

}
