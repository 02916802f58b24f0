/*
 * Shows one emoticon set's title, description and cover, with an embedded grid of its items in
 * which a chosen item opens a preview window. A button adds the set to the logged-in user's
 * emoticon keyboard or removes it, keyed by that user's id. Whether the set is already installed
 * is worked out by matching its title against stored set names. The button's label also records
 * that state for onClick. back returns an isRefresh result when the button's toggles leave the
 * flag set.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valdavio.littleant.adapter.EXBaseAdapter;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.modle.Expression;
import com.valdavio.littleant.modle.ExpressionItem;
import com.valdavio.littleant.widget.RoundAngleImageView;
import com.keyboard.bean.EmoticonSetBean;
import com.keyboard.utils.EmoticonShareUtils;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.EmoticonsUtils;
import com.utils.ExUploadImageUtils;

import java.util.ArrayList;

public class ExpressionDetailFragment extends BaseFragment implements View.OnClickListener {
	private RoundAngleImageView imageIcon;
	private TextView tv_name;
	private TextView tv_des;
	private TextView tv_use;
	private BrowseExpressionFragment expressionFagment;
	private Expression expression;
	/**
	 * Flipped on every tap, so an even number of taps leaves it false and back() returns normally.
	 */
	private boolean isRefresh;

	public ExpressionDetailFragment(Expression expression) {
		this.expression = expression;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.expression_mall);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View ret = inflater.inflate(R.layout.expression_detail_layout, null);
		tv_name = (TextView) ret.findViewById(R.id.tv_name);
		tv_des = (TextView) ret.findViewById(R.id.tv_des);
		imageIcon = (RoundAngleImageView) ret.findViewById(R.id.image);
		tv_use = (TextView) ret.findViewById(R.id.tv_use);
		tv_use.setOnClickListener(this);
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		getRightLogo().setVisibility(View.GONE);
		EmoticonsKeyboardBuilder builder=EmoticonsUtils.getSimpleBuilder(getActivity(), App.getInstance(getActivity()).getLoginUsers().getColUid()+"");
		// Stored set names have the form "title#id", the same key onClick builds for deletion, so
		// only the part before '#' is compared with the title.
		ArrayList<EmoticonSetBean> list=builder.builder.getEmoticonSetBeanList();
		boolean isHave=false;
		if(list.size()!=0){
			//跳过第一组表情
			list.remove(0);
			if(list.size()!=0){
				for(int i=0;i<list.size();i++){
					if(expression.getTitle().equals(list.get(i).getName().split("#")[0])){
						isHave=true;
						break;
					}
				}
			}
		}
		// The label set here is what onClick later reads to choose between inserting and deleting.
		if(isHave){
			tv_use.setText(getResources().getString(R.string.remove));
		}else{
			tv_use.setText(getResources().getString(R.string.use));
		}
		expressionFagment = new BrowseExpressionFragment();
		getFragmentManager().beginTransaction().add(R.id.content, expressionFagment).commit();
		tv_name.setText(expression.getTitle());
		tv_des.setText(expression.getDescription());
		Glide.with(getActivity()).load(expression.getCover()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageIcon);
	}

	@Override
	protected boolean hasActionBar() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == tv_use) {
			isRefresh = !isRefresh;
			// Resets the user's saved emoticon page to 0 before the set list changes.
			EmoticonShareUtils.getInstance(getActivity()).putEmoticonPage(
					App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
					0);
			// The action is chosen by comparing the current label text with the use and remove
			// strings.
			if (getResources().getString(R.string.use).equals(tv_use.getText().toString())) {
				use();
				tv_use.setText(getResources().getString(R.string.remove));
			} else if (getResources().getString(R.string.remove).equals(tv_use.getText().toString())) {
				EmoticonsUtils.deleteEmoticons(getActivity(),
						App.getInstance(getActivity()).getLoginUsers().getColUid() + "",
						expression.getTitle() + "#" + expression.getId());
				tv_use.setText(getResources().getString(R.string.use));
			}
		}
	}

	private void use() {
		// Inserts the set converted by expressionToEmoticon, with the user id, set id, title and
		// cover.
		EmoticonsUtils.insertEmoticons(getActivity(), expressionToEmoticon(expression),
				App.getInstance(getActivity()).getLoginUsers().getColUid() + "", expression.getId(),
				expression.getTitle(), expression.getCover());
	}

	@Override
	public boolean back() {
		if (isRefresh) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRefresh", isRefresh);
			finishForResult(bundle);
			return true;
		} else {
			return super.back();
		}
	}

	/**
	 * Embedded grid that loads the set's items into its adapter after the parent setup, and
	 * previews an item in a window.
	 */
	private class BrowseExpressionFragment extends BrowseFragment<ExpressionItem> {

		@Override
		protected boolean hasActionBar() {
			return false;
		}

		@Override
		protected void onActivityPrepared(Bundle savedInstanceState) {
			super.onActivityPrepared(savedInstanceState);
			getAdapter().addAll(expression.getItems());
		}

		@Override
		protected EXBaseAdapter onCreateAdapter() {
			return new MyAdapter();
		}

		@Override
		protected View onCreateWindow() {
			View browseView = View.inflate(getActivity(), R.layout.expression_browse_window_layout, null);
			ImageView imageView = (ImageView) browseView.findViewById(R.id.im_gif);
			browseView.setTag(imageView);
			return browseView;
		}

		@Override
		protected void onShowWindow(View windowView, int position) {
			ImageView imageView = (ImageView) windowView.getTag();
			EXBaseAdapter adapter = getAdapter();
			ExpressionItem item = (ExpressionItem) adapter.getItem(position);
			ExUploadImageUtils.getInstance(getActivity()).display(item.getAddress(), imageView, true);
		}

	}

	/**
	 * Caches the item's image view on a recycled row.
	 */
	private static class Holder {
		ImageView image;
	}

	private class MyAdapter extends EXBaseAdapter<ExpressionItem> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(ExpressionDetailFragment.this.getActivity(), R.layout.broser_text_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ExpressionItem expressionItem = getItem(position);
			ExUploadImageUtils.getInstance(ExpressionDetailFragment.this.getActivity()).display(expressionItem.getAddress(), holder.image);
			return convertView;

		}

	}

}
