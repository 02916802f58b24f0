/*
 * Web page fragment whose right-hand button opens a popup built from menu_collect_webview.
 * Choosing the un-collect item calls deleteCollect, shows a confirmation toast and closes the
 * page. Every item, that one included, is still handed to the base handler afterwards.
 */
package com.valdavio.littleant;

import android.view.MenuItem;

import com.actionbarsherlock.popup.menu.PopupMenuCompat;
import com.valdavio.littleant.utils.ToastUtils;

public class CollectWebViewFragment extends WebViewFragment {


	public CollectWebViewFragment(String address) {
		super(address);
	}

	public CollectWebViewFragment(byte[] attachment) {
		super(attachment);
	}

	@Override
	protected void setRightMenu() {
		PopupMenuCompat menu = PopupMenuCompat.newInstance(getActivity(), getRightLogo());
		menu.inflate(R.menu.menu_collect_webview);
		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		if (item.getItemId() == R.id.menu_notCollect) {
			deleteCollect();
			ToastUtils.getInstance(getActivity()).show("取消收藏成功");
			finish();
		}
		return super.onMenuItemClick(item);
	}

	public void deleteCollect() {
		//重写将自己的收藏逻辑代码写入此方法
	}

}
