/*
 * Shows one red envelope: who created it, its title, and a list of everyone who received a share.
 * The envelope passed to the constructor fills the header in onCreateContentView.
 * onActivityPrepared then fetches the envelope again by its uuid and appends the receive records
 * to the list. A custom action bar's back button closes the screen, and an optional record link
 * opens RedEnvelopesRecordPagerFragment.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.RedEnvelopes;
import com.valdavio.littleant.modle.RedEnvelopesRecieve;
import com.valdavio.littleant.request.ObjectRequest;
import com.valdavio.littleant.request.QXResponse;
import com.valdavio.littleant.service.WebService;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.widget.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SelfRedEnvelopesClickFragment extends BaseFragment implements
		View.OnClickListener {
	private ListView mListView;
	/**
	 * Must be set before onCreateContentView, which reads its creator and title at once.
	 */
	private RedEnvelopes redEnvelopes;
	private RedEnvelopesAdapter mAdapter;
	private CircleImageView avatar_image;
	private TextView redEnvelopesText;
	private TextView redEnvelopesComment;
	private TextView redEnvelopesRecord;
	/**
	 * Left false by the one-argument constructor, so the record link shows unless the caller asks
	 * to hide it.
	 */
	private boolean isHideRecord;
public SelfRedEnvelopesClickFragment(RedEnvelopes redEnvelopes) {
	this.redEnvelopes = redEnvelopes;
}
	
public SelfRedEnvelopesClickFragment(RedEnvelopes redEnvelopes, boolean isHideRecord) {
	this.redEnvelopes = redEnvelopes;
	this.isHideRecord = isHideRecord;
}

	/**
	 * Builds a row for each receive record with the receiver's avatar, name, amount and time.
	 */
	public class RedEnvelopesAdapter extends EXBaseAdapter<RedEnvelopesRecieve> {
		@Override
		public View getView(final int position, View convertview,
				ViewGroup parent) {
			if (convertview == null) {
				convertview = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.red_envelopes_list_item_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.receiver_avatar_image = (CircleImageView) convertview
						.findViewById(R.id.receiver_avatar_image);
				holder.receiver_name = (TextView) convertview
						.findViewById(R.id.receiver_name);
				holder.receiver_comment = (TextView) convertview
						.findViewById(R.id.receiver_comment);
				holder.receiver_time = (TextView) convertview
						.findViewById(R.id.receiver_time);
				convertview.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertview.getTag();
			RedEnvelopesRecieve redEnvelopesRecieve = getItem(position);
			// The received amount is joined into fixed text on both sides.
			holder.receiver_comment.setText("领取红包共"
					+ redEnvelopesRecieve.getRecieveAmount() + "个蚁币");
			// A new formatter is made for each row and uses the device's default time zone.
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String time;
			time = sdf.format(timestampToDate(redEnvelopesRecieve
					.getRecieveTime()));
			holder.receiver_time.setText(time);
			// getRuser must not be null, because both its name and avatar are read.
			holder.receiver_name.setText(redEnvelopesRecieve.getRuser()
					.getName());
			App.getInstance(getActivity())
					.getBitmapUtils()
					.display(holder.receiver_avatar_image,
							redEnvelopesRecieve.getRuser().getAvatar());

			return convertview;
		}

		private class ViewHolder {
			private CircleImageView receiver_avatar_image;
			private TextView receiver_comment;
			private TextView receiver_name;
			private TextView receiver_time;
		}
	}

	@Override
	protected ViewGroup onCreateActionBar(LayoutInflater layoutInflater,
			ViewGroup viewGroup) {
		// Inflates the envelope screen's own bar with a bold title, and its back view closes this
		// fragment.
		ViewGroup actionBar = (ViewGroup) layoutInflater.inflate(
				R.layout.red_envelopes_actionbar_layout, viewGroup,false);
		View redEnvelopesBack= actionBar.findViewById(R.id.redEnvelopesBack);
		TextView textView=(TextView)actionBar.findViewById(R.id.title);
		textView.getPaint().setFakeBoldText(true);
		redEnvelopesBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return actionBar;
	}
	
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(
				R.layout.self_red_envelopes_click_layout, container, false);
		mListView = (ListView) rootView.findViewById(R.id.list_view);
		redEnvelopesText = (TextView) rootView.findViewById(R.id.redEnvelopesText);
		redEnvelopesComment = (TextView) rootView.findViewById(R.id.redEnvelopesComment);
		redEnvelopesRecord = (TextView) rootView.findViewById(R.id.redEnvelopesRecord);
		avatar_image = (CircleImageView) rootView.findViewById(R.id.avatar_image);
		
		// The header is filled straight from the constructor's envelope, before any request
		// returns.
		App.getInstance(getActivity()).getBitmapUtils()
		.display(avatar_image, redEnvelopes.getCuser().getAvatar());
		redEnvelopesComment.setText(redEnvelopes.getTittle());
		redEnvelopesText.setText(redEnvelopes.getCuser().getName()+"的红包");
		redEnvelopesRecord.setOnClickListener(this);
		// The visibility is set in both branches so the flag alone decides whether the record link
		// appears.
		if (isHideRecord) {
			redEnvelopesRecord.setVisibility(View.GONE);
		}else {
			redEnvelopesRecord.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	protected void onActivityPrepared(Bundle savedInstanceState) {
		// The adapter is attached before the request starts so that onResponse has a list to
		// append to.
		mAdapter = new RedEnvelopesAdapter();
		mListView.setAdapter(mAdapter);
		// Fetches the envelope by its uuid as a string and shows a loading view while the request
		// runs. Success and error both dismiss it.
		WebService
				.getInsance(getActivity())
				.getRedEnvelopesByUUID(
						new ObjectRequest<RedEnvelopes, QXResponse<RedEnvelopes>>() {
							@Override
							public void onRequestStart() {
								super.onRequestStart();
								showLoading();
							}

							public void onResponse(
									QXResponse<RedEnvelopes> response) {
								super.onResponse(response);
								dismissLoading();

								List<RedEnvelopesRecieve> redEnvelopesRecieves = response
										.getResult().getRedEnvelopesRecieves();
								// A null or empty record list leaves the list empty. Otherwise the
								// records are appended to the adapter.
								if (redEnvelopesRecieves == null
										|| redEnvelopesRecieves.size() == 0) {
									return;
								} else {
									mAdapter.addAll(response.getResult()
											.getRedEnvelopesRecieves());
								}
							}

							@Override
							public void onErrorResponse(VolleyError error) {
								super.onErrorResponse(error);
								// On failure the list stays as it was and a fixed message is
								// toasted.
								dismissLoading();
								ToastUtils.getInstance(getActivity()).show(
										"没有获取到红包纪录");
							}
						}, "" + redEnvelopes.getUuid());
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the record link is handled here, and it opens the record pager.
		if (v == redEnvelopesRecord) {
			startFragment(new RedEnvelopesRecordPagerFragment());
		}
	}

	// returns a new Date with the same time value
	public Date timestampToDate(Date tt) {
		// tt must not be null.
		return new Date(tt.getTime());
	}
}
