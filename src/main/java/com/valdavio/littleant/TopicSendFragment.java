/*
 * Screen for sharing a link as a topic: it shows the link's title and cover image and sends the
 * typed comment with them. The constructor fills in a default cover and title when these are
 * missing. Tapping the right-hand action-bar text sends addLinkTopic; on success it waits briefly,
 * shows a toast and closes, and on error it shows a toast and closes at once.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.keyboard.utils.Utils;

public class TopicSendFragment extends BaseFragment {
	private EditText mEdit;
	private ImageView mCover;
	private TextView mContent;
	private String cover;
	private String title;
	private String link;

	public TopicSendFragment(String cover, String title, String link) {
		this.cover = cover;
		this.title = title;
		this.link = link;
		Log.d("topic2", "cover::" + cover);
		// Null, empty or whitespace-only covers fall back to a fixed image under App.SERVER_ROOT;
		// blank titles get default text.
		if (this.cover == null || this.cover.trim().equals("")) {
			this.cover = App.SERVER_ROOT + "/handouts/2016-10-31/15/7fb5284a-1fa1-42db-990a-4c08c8eda18f.png";
		}
		if (this.title == null || this.title.trim().equals("")) {
			this.title = "这是一个链接";
		}

	}

	@Override
	public boolean back() {
		// Closes the keyboard before the base back handling, so it does not stay open after the
		// screen leaves.
		Utils.closeSoftKeyboard(getActivity());
		return super.back();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.message_send_layout, container,
				false);
		mEdit = (EditText) view.findViewById(R.id.edit);
		mCover = (ImageView) view.findViewById(R.id.cover);
		mContent = (TextView) view.findViewById(R.id.content);
		return view;
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		setRightText("发送");
		getRightText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment may be empty; it is sent as typed, without a check.
				String ident = App.getInstance(getActivity()).getIdent();
				String comment = mEdit.getText().toString();
				WebService.getInsance(getActivity()).addLinkTopic(

				new ObjectRequest<Boolean, QXResponse<Boolean>>() {

					@Override
					public void onRequestStart() {
						showLoading();
					}

					@Override
					public void onResponse(QXResponse<Boolean> response) {
						Utils.closeSoftKeyboard(mEdit);
						// The 150 ms delay lets the keyboard close before the loading view goes
						// away, the toast appears and the screen finishes.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissLoading();
								ToastUtils.getInstance(getActivity()).show("分享成功");
								finish();
							}
						}, 150);

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						Utils.closeSoftKeyboard(mEdit);
						ToastUtils.getInstance(getActivity()).show("分享出错了");
						finish();
					}

				},

				ident, comment, cover, title, link

				);

			}
		});
		// Shows the resolved title and cover, which include the constructor's defaults, so neither
		// view is left blank.
		mContent.setText(title);
		App.getInstance(App.getContext()).getBitmapUtils().display(mCover,
				cover);
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public String getTitle(Context context) {
		return "分享链接";
	}

}
