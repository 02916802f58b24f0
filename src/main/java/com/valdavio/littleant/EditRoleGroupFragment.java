/*
 * Creates a role group, or renames and deletes an existing one, depending on whether a
 * StructureRole was passed in. onActivityPrepared chooses the mode from that null check, setting
 * the title, the delete button and any pre-filled name. The save button checks the trimmed name
 * and then calls createGroup or reNameRoleName. The delete button first asks for confirmation in a
 * dialog. Each successful request finishes the fragment and then calls onEditToFinish, an empty
 * hook that callers override to react.
 */
package com.valdavio.littleant;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.StructureRole;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.select.date.Utils.TextUtil;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.EXToastUtils;
import com.valdavio.littleant.utils.ExDialogUtils;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

/**
 * 编辑角色组界面
 */
public class EditRoleGroupFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Null means create mode; a non-null role supplies the id and starting name for rename and
	 * delete.
	 */
	private StructureRole structureRole;

	public EditRoleGroupFragment(StructureRole structureRole) {
		this.structureRole = structureRole;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.edit_role_group_layout,
				container, false);
		et_name = (EditText) view.findViewById(R.id.et_name);
		tv_save = (TextView) view.findViewById(R.id.tv_save);
		tv_del = (TextView) view.findViewById(R.id.tv_delete);
		tv_save.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		return view;
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		getRightLogo().setVisibility(View.GONE);
		if (structureRole == null) {
			tv_del.setVisibility(View.GONE);
			setTitle("添加角色组");
		} else {
			tv_del.setVisibility(View.VISIBLE);
			setTitle("编辑角色组");
			et_name.setText(structureRole.getName());
		}
		et_name.requestFocus();
		// The keyboard opening is posted so it runs after the field has taken focus.
		post(new Runnable() {
			@Override
			public void run() {
				Utils.openSoftKeyboard(et_name);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The keyboard is closed in a posted task, so it runs after this callback returns.
		post(new Runnable() {
			@Override
			public void run() {
				Utils.closeSoftKeyboard(et_name);
			}
		});
	}

	private EditText et_name;
	private TextView tv_save, tv_del;

	@Override
	public void onClick(View v) {
		if (v == tv_save) {
			save();
		} else if (v == tv_del) {
			showMakeSureDialog();
		}
	}

	private void save() {
		String trim = et_name.getText().toString().trim();
		// The name must be non-empty after trimming and at most 15 characters; a 16-character name
		// only shows a toast and nothing is sent.
		if (TextUtil.isEmpty(trim)) {
			EXToastUtils.getInstance(getActivity()).show("请输入角色组名");
		} else if (trim.length() > 15) {
			EXToastUtils.getInstance(getActivity()).show("文字内容不能超过15字");
		} else {
			if (structureRole == null) {
				createGroup(trim);
			} else
				reNameRoleName(trim);
		}
	}

	private void createGroup(String name) {
		// Sends the logged-in user's id and the new name. Any reply that is not an error counts as
		// success, because the returned value is not checked.
		WebService.getInsance(getActivity()).createStructrureRoleGroup(
				new ObjectRequest<Long, QXResponse<Long>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						ToastUtils.getInstance(getActivity()).show(
								error.getMessage());
					}

					@Override
					public void onResponse(QXResponse<Long> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						ToastUtils.getInstance(getActivity()).show("创建成功");
						finish();
						// The hook is called after finish(), so an override runs once the screen
						// has been asked to close.
						onEditToFinish();
					}
				},
				""
						+ App.getInstance(getActivity()).getLoginUsers()
								.getColUid(), name);
	}

	private void reNameRoleName(String name) {
		// Renames the role with this id; only a true result closes the screen, and false keeps the
		// user on it to try again.
		WebService.getInsance(getActivity()).updateStructrureRoleName(
				new ObjectRequest<Boolean, QXResponse<Boolean>>() {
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
						if (result) {
							ToastUtils.getInstance(getActivity())
									.show("编辑成功");
							finish();
							onEditToFinish();
						} else {
							ToastUtils.getInstance(getActivity())
									.show("编辑失败");
						}

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						ToastUtils.getInstance(getActivity()).show(
								error.getMessage());

					}
				},
				""
						+ App.getInstance(getActivity()).getLoginUsers()
								.getColUid(), "" + structureRole.getId(), name);

	}

	private void showMakeSureDialog() {
		final ExDialogUtils exDialogUtils = new ExDialogUtils(getActivity());
		exDialogUtils.setDialogAndShow(true, getView());
		exDialogUtils.setMessage(getString(R.string.to_delete_this_role_group));
		exDialogUtils
				.setOnDiaLogClickListener(new com.valdavio.littleant.utils.ExDialogUtils.OnDiaLogClickListener() {
					// Only the plain left-button callback acts; the callbacks that take an
					// editTextInfo string do nothing here.
					@Override
					public void onRightButtonClick(AlertDialog dialog,
							String editTextInfo) {
					}

					@Override
					public void onRightButtonClick(AlertDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onLeftButtonClick(AlertDialog dialog,
							String editTextInfo) {
					}

					@Override
					public void onLeftButtonClick(AlertDialog dialog) {
						// The delete request is sent before the dialog closes; the request then
						// shows its own loading dialog and result toast.
						delete();
						post(new Runnable() {
							@Override
							public void run() {
								Utils.closeSoftKeyboard(et_name);
							}
						});
						dialog.dismiss();
					}
				});
	}

	private void delete() {
		// A false result means the server refused to delete this group; the screen stays open with
		// the "cannot be deleted" message.
		WebService.getInsance(getActivity()).deleteStructureRole(
				new ObjectRequest<Boolean, QXResponse<Boolean>>() {
					@Override
					public void onRequestStart() {
						super.onRequestStart();
						showLoadingDialog();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissLoadingDialog();
						ToastUtils.getInstance(getActivity()).show(
								error.getMessage());
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						super.onResponse(response);
						dismissLoadingDialog();
						Boolean result = response.getResult();
						if (result) {
							ToastUtils.getInstance(getActivity()).show(
									ResUtils.getString(R.string.delete_success));
							finish();
							onEditToFinish();
						} else {
							ToastUtils.getInstance(getActivity())
									.show(getString(R.string.role_group_that_cannot_be_deleted));
						}
					}
				},
				""
						+ App.getInstance(getActivity()).getLoginUsers()
								.getColUid(), "" + structureRole.getId());
	}

	/**
	 * Empty on purpose: callers override it to refresh after a create, rename or delete has
	 * succeeded.
	 */
	public void onEditToFinish() {
	}

}
