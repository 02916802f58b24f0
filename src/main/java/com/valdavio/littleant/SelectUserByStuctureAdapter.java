package com.valdavio.littleant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.adapter.BaseRecyclerAdapter;
import com.valdavio.littleant.adapter.BaseViewHolder;
import com.valdavio.littleant.modle.Users;
import com.utils.ExUploadImageUtils;

public class SelectUserByStuctureAdapter extends BaseRecyclerAdapter<Users> {

	private Context context;

	public SelectUserByStuctureAdapter(Context context){
		this.context = context;
	}

	@Override
	protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
		return BaseViewHolder.get(context, parent, LayoutInflater.from(
				context).inflate(R.layout.image_list_item, parent, false));
	}

	@Override
	protected void convert(BaseViewHolder helper, Users user) {
		ImageView imageView = (ImageView) helper.getView(R.id.image);
		TextView textView = (TextView) helper.getView(R.id.name);
		// A null user or a missing view leaves that part of the row as it is; a null avatar or name
		// shows the default image or an empty name.
		if (user != null) {
			if (imageView != null && user.getAvatar() != null) {
				// header_default is passed to display as the fallback image for the avatar.
				ExUploadImageUtils.getInstance(
						context).display(user.getAvatar(),
						imageView, R.drawable.header_default);
			} else if (imageView != null) {
				imageView.setImageResource(R.drawable.header_default);
			}
			if (textView != null) {
				textView.setText(user.getName() != null ? user.getName() : "");
			}
		}
	}
}
