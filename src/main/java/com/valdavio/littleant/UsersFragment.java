/*
 * Displays a fixed list of users, handed in through the constructor, as rows with a name and
 * avatar; nothing is fetched and pull-to-refresh is switched off. onCreateContentView finds the
 * views and onActivityPrepared fills them, so it depends on running after it. A null or empty list
 * shows the empty view with the message from onCreateEmptyMessage.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.widget.CircleImageView;
import com.valdavio.littleant.widget.ExSwipeRefreshLayout;

import java.util.List;

public class UsersFragment extends PagerItemFragment {
	private List<Users> users;
	private ExSwipeRefreshLayout pull_to_refresh;
	private ListView list_view;
	private MessageUserReadUserAdapter mAdapter;
	public UsersFragment(List<Users> users) {
		super();
		this.users=users;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
    	View rootView = inflater.inflate(R.layout.ex_homework_layout,
                container, false);
    	pull_to_refresh = (ExSwipeRefreshLayout) rootView.findViewById(R.id.pull_to_refresh);
    	list_view = (ListView) rootView.findViewById(R.id.list_view);

        return rootView;
	}

	@Override
	public void onActivityPrepared(Bundle savedInstanceState) {
		mAdapter = new MessageUserReadUserAdapter();
		list_view.setAdapter(mAdapter);
		list_view.setDividerHeight(1);
		pull_to_refresh.setCanRefresh(false);
		mAdapter.addAll(users);
		if(users == null || users.size() == 0){
			showEmptyView();
		}
	}
	public class MessageUserReadUserAdapter extends EXBaseAdapter<Users> {

		@Override
		public View getView(int position,  View convertView, ViewGroup parent) {
			// A row is inflated only when no view is offered for reuse; the checkbox and catalog
			// are hidden once here, since no later bind shows them again.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater
						.from(parent.getContext()).inflate(
								R.layout.contacts_item_layout, parent, false);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.check_box);
				holder.lineView=convertView.findViewById(R.id.lineView);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.checkbox.setVisibility(View.GONE);
				holder.catalog.setVisibility(View.GONE);
				convertView.setTag(holder);
			}
			// Reused rows carry their holder in the tag, so the bind below needs no findViewById
			// calls.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			Users u = getItem(position);
            holder.tvTitle.setText(u.getName());
            App.getInstance(parent.getContext()).getBitmapUtils().display(holder.avatar, u.getAvatar());
            // The row's own line is hidden on every bind, reused rows included, while the list
            // view draws 1-pixel dividers between rows.
            holder.lineView.setVisibility(View.GONE);
			return convertView;
		}

		/**
		 * Keeps a row's child views so that binding a reused row can reach them directly.
		 */
		public class ViewHolder {
			public TextView tvTitle;
			public TextView catalog;
			public CheckBox checkbox;
			public CircleImageView avatar;
			public View lineView;
		}

	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	protected String onCreateEmptyMessage() {
		return "暂无数据";
	}

}
