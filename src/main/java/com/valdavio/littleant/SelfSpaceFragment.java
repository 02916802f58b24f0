/*
 * Shows the personal center: the logged-in user's name, a list of bound children loaded from the
 * server, and actions for settings, binding another student, logging out and renaming.
 * onCreateContentView finds the views and sends every click to onClick, which tells them apart by
 * identity. onActivityPrepared fills the name and starts the child list request. Renaming goes
 * through showEditDialog. A successful server change updates the local store, the in-memory user,
 * the label and listeners reached through sendBroadcast. Most resources come from the
 * com.valdavio.littleant.parent R class, and a few strings come from R.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.context.service.MsgService;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.BusinessService;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SelfSpaceFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout tuichuLayout;
	private LinearLayout settingLayout;
	private LinearLayout jixuBoundLayout;
	private ListView boundListView;
	private BoundStudentAdapter mAdapter;
	private ImageView userAvatar;
	private TextView changeName;
	private TextView userName;

	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		// Views are found in the parent module's layout, so their ids must come from that module's
		// R class.
		View v = inflater.inflate(com.valdavio.littleant.parent.R.layout.self_space_layout, container, false);
		boundListView = (ListView) v
				.findViewById(com.valdavio.littleant.parent.R.id.boundStudentListView);
		jixuBoundLayout = (LinearLayout) v.findViewById(com.valdavio.littleant.parent.R.id.jixuBoundLayout);
		settingLayout = (LinearLayout) v.findViewById(com.valdavio.littleant.parent.R.id.settingLayout);
		tuichuLayout = (LinearLayout) v.findViewById(com.valdavio.littleant.parent.R.id.tuichuLayout);
		userAvatar = (ImageView) v.findViewById(com.valdavio.littleant.parent.R.id.userAvatar);
		userName = (TextView) v.findViewById(com.valdavio.littleant.parent.R.id.userName);
		changeName = (TextView) v.findViewById(com.valdavio.littleant.parent.R.id.changeName);
		// The four views share this fragment as listener, and onClick compares the clicked view
		// against each field.
		jixuBoundLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		tuichuLayout.setOnClickListener(this);
		changeName.setOnClickListener(this);
		return v;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		// The adapter is attached before the request so that onResponse can append to it.
		mAdapter = new BoundStudentAdapter();
		boundListView.setAdapter(mAdapter);

		userName.setText(App.getInstance(getActivity()).getLoginUsers()
				.getName());
		setTitle(getString(com.valdavio.littleant.parent.R.string.personal_center));
		// Requests the children bound to the logged-in user's colUid. A loading dialog covers the
		// request, and every callback path below dismisses it.
		WebService.getInsance(getActivity()).getBindedChildren(
				new ObjectRequest<Users, QXResponse<List<Users>>>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						// The server error's message is shown as it is.
						ToastUtils.getInstance(getActivity()).show(
								error.getMessage());
					};

					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onResponse(QXResponse<List<Users>> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						// A null or empty result leaves the list empty.
						if (response.getResult() == null
								|| response.getResult().size() == 0) {
							return;
						}
						mAdapter.addAll(response.getResult());
					}

				}, App.getInstance(getActivity()).getLoginUsers().getColUid());
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == settingLayout) {
			startFragment(new SettingFragment());
		} else if (v == jixuBoundLayout) {
			startFragment(new BoundStudentFragment());
		} else if (v == tuichuLayout) {
			// Logging out closes the message connection, stops MsgService, switches the app's user
			// and finishes this activity. Only then does it start LoginActivity.
			MsgConnection.getInstance(getActivity()).disconnect();
			Intent it = new Intent(getActivity(), MsgService.class);
			getActivity().stopService(it);
			App.getInstance(getActivity()).changeUsers();
			finishActivity();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else if (v == changeName) {

			showEditDialog();

		}
	}

	/**
	 * Replaced on every showEditDialog call. The cancel and confirm listeners dismiss whatever
	 * dialog this field holds when they are clicked.
	 */
	private AlertDialog dialog;

	/**
	 * Builds the rename dialog from a custom layout with a title, an input field, and cancel and
	 * confirm views, then shows it.
	 */
	public void showEditDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
		dialog = build.create();
		View view = LayoutInflater.from(getActivity()).inflate(
				com.valdavio.littleant.parent.R.layout.edit_dialog_layout, null);
		TextView title = (TextView) view.findViewById(touchvg.core.R.id.title);
		title.setText(getString(com.valdavio.littleant.parent.R.string.please_enter_the_name_of_your_change));
		dialog.setView(view);
		final EditText dialog_edit = (EditText) view
				.findViewById(com.valdavio.littleant.parent.R.id.edit_message);
		View edit_cancel = view.findViewById(com.valdavio.littleant.parent.R.id.edit_cancel);
		edit_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		View sure = view.findViewById(com.valdavio.littleant.parent.R.id.edit_sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed, so "  Ann " is sent as "Ann". Input that trims to empty keeps
				// the dialog open and shows a toast instead.
				final String fenshu = dialog_edit.getText().toString().trim();
				if (!fenshu.equals("")) {
					dialog.dismiss();
					// The new name is sent along with the app's ident value. The dialog is closed
					// before the request starts, and the loading dialog covers the request.
					WebService
							.getInsance(getActivity())
							.changeUserNick(
									new ObjectRequest<Boolean, QXResponse<Boolean>>() {
										@Override
										public void onRequestStart() {
											super.onRequestStart();
											showLoadingDialog();
										}

										@Override
										public void onResponse(
												QXResponse<Boolean> response) {
											super.onResponse(response);
											dismissLoadingDialog();
											// The Boolean result is unboxed. A false result does
											// nothing beyond dismissing the loader, and the old
											// name stays.
											if (response.getResult()) {
												ToastUtils
														.getInstance(
																getActivity())
														.show(getString(R.string.change_success));
												// On success the name is saved locally under the
												// user's colUid and on the in-memory user. The label
												// is updated, and a "command_change_name" message
												// carrying the new userName is broadcast.
												BusinessService
														.getInstance(
																getActivity())
														.changeUserName(
																App.getInstance(
																		getActivity())
																		.getLoginUsers()
																		.getColUid(),
																fenshu);
												App.getInstance(getActivity())
														.getLoginUsers()
														.setUserName(fenshu);
												userName.setText(fenshu);
												JsonProtocol jsonProtocol = new JsonProtocol(
														"command_change_name");
												jsonProtocol.put("userName",
														fenshu);
												sendBroadcast(jsonProtocol);
											}
										}

										@Override
										public void onErrorResponse(
												VolleyError error) {
											super.onErrorResponse(error);
											// A failed request only dismisses the loader, so the
											// name stays unchanged and no message is shown.
											dismissLoadingDialog();
										}
									},
									App.getInstance(getActivity()).getIdent(),
									fenshu);
				}else {
					ToastUtils.getInstance(getActivity()).show(getString(R.string.please_enter_a_name));
				}
			}
		});
		dialog.show();

	}

	/**
	 * Shows each bound child's name in a reused row.
	 */
	private class BoundStudentAdapter extends EXBaseAdapter<Users> {
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = LayoutInflater.from(parent.getContext())
						.inflate(com.valdavio.littleant.parent.R.layout.self_space_bound_list_item, parent,
								false);
				ViewHolder holder = new ViewHolder();
				// ViewUtils.inject fills the holder's @ViewInject fields from the new row, once
				// per inflated view.
				ViewUtils.inject(holder, convertview);
				convertview.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertview.getTag();
			Users users = getItem(position);
			holder.boundName.setText(users.getName());
			return convertview;
		}

		private class ViewHolder {
			/**
			 * Bound to the name view by id when the holder is injected.
			 */
			@ViewInject(com.valdavio.littleant.parent.R.id.boundStudentName)
			private TextView boundName;
		}
	}

}
