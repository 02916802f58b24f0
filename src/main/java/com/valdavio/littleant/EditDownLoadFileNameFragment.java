/*
 * Shows a single text field pre-filled with a file name and hands the edited name back to the
 * caller through finishForResult under the key "fileName". The name travels from the constructor
 * into the fragment arguments, is read back in onCreate, and is placed in the field by initView.
 * The confirm button in the action bar returns the trimmed text, refusing an empty value. Going
 * back returns an empty string under the same key, so the caller must treat "" as a cancel.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.utils.ResUtils;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

/**
 * 修改下载文件名
 */
public class EditDownLoadFileNameFragment extends BaseFragment implements
		View.OnClickListener {
	private EditText fileNameEdit;
	private String fileName;

	/**
	 * Android rebuilds fragments through the no-argument constructor, so this one must stay; the
	 * name then comes only from the arguments.
	 */
	public EditDownLoadFileNameFragment() {
	}

	/**
	 * @param fileName
	 *            初始显示的文件名
	 */
	public EditDownLoadFileNameFragment(String fileName) {
		this.fileName = fileName;
		// Storing the name in the arguments lets onCreate recover it after the fragment is
		// recreated, when the field set here is lost.
		Bundle args = new Bundle();
		args.putString("fileName", fileName);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			fileName = getArguments().getString("fileName");
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

		View rootView = inflater.inflate(R.layout.edit_down_layout_file_layout,
				container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		this.fileNameEdit = (EditText) rootView.findViewById(R.id.fileName);
		// A null or empty name leaves the field blank instead of showing an empty or "null" text.
		if (fileName != null && !"".equals(fileName)) {
			fileNameEdit.setText(fileName);
		}

	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		setRightText(ResUtils.getString(R.string.sure));
		getRightText().setOnClickListener(this);
		fileNameEdit.requestFocus();
		// The keyboard is opened after a 200 ms delay so that the field already has focus and is
		// laid out when it is asked for input.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.openSoftKeyboard(fileNameEdit);
			}
		}, 200);
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {

		return "编辑文件";
	}

	@Override
	public void onClick(View v) {
		if (v == getRightText()) {
			Utils.closeSoftKeyboard(fileNameEdit);
			// Surrounding spaces are removed first, so an input of only spaces counts as empty and
			// shows the toast instead of returning.
			String fileNameTitle = fileNameEdit.getText().toString().trim();
			if ("".equals(fileNameTitle)) {
				ToastUtils.getInstance(getActivity()).show(
						ResUtils.getString(R.string.input_cannot_be_null));
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("fileName", fileNameTitle);
				finishForResult(bundle);
			}
		}
	}

	@Override
	public boolean back() {
		Utils.closeSoftKeyboard(fileNameEdit);
		Bundle bundle = new Bundle();
		// An empty string marks a cancel; the confirm path never returns "" because it rejects
		// empty input.
		bundle.putString("fileName", "");
		finishForResult(bundle);
		return true;
	}
}
