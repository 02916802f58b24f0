/*
 * Reuses the PublishTopicFragment editor, with the white list and the image button turned off, to
 * collect comparison text. The text is returned trimmed under "textAnswer". An empty entry only
 * shows a toast, and clicks other than confirm go to the parent.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valdavio.littleant.modle.Topic;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

public class AudioHomeworkTextAnswerFragment extends PublishTopicFragment {

	private String text;

	public AudioHomeworkTextAnswerFragment(int type) {
		super(type);
	}

	public AudioHomeworkTextAnswerFragment(Topic huati) {
		super(huati);
	}

	public AudioHomeworkTextAnswerFragment(String text) {
		// Passing null selects the Topic constructor, since an int parameter cannot take null. The
		// given text is kept to prefill the editor in onActivityPrepared.
		super(null);
		this.text = text;
	}

	@Override
	public String getTitle(Context context) {
		return "输入对比的内容";
	}

	@Override
	protected boolean isShowWhiteList() {
		return false;
	}

	@Override
	protected boolean hasImageButton() {
		return false;
	}

	@Override
	protected String getHint() {
		return "请输入对比内容...";
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		super.onActivityPrepared(savedInstanceState);
		setRightText("确定");
		getRightText().setOnClickListener(this);
		if (text != null && !text.equals("")) {
			editContent.setText(text);
		}
		Utils.openSoftKeyboard(editContent);
	}

	@Override
	public void onClick(View v) {
		if (v == getRightText()) {
			final String editText = editContent.getText().toString().trim();
			if ("".equals(editText)) {
				ToastUtils.getInstance(getActivity()).show("请输入对比内容!");
			} else {
				// The keyboard is closed in a posted task, while finishForResult returns the text
				// right away.
				post(new Runnable() {

					@Override
					public void run() {
						Utils.closeSoftKeyboard(getActivity());
					}
				});
				Bundle bundle = new Bundle();
				bundle.putString("textAnswer", editText);
				finishForResult(bundle);
			}

		} else {
			super.onClick(v);
		}
	}
}
