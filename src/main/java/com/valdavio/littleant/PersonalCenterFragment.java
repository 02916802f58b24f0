/*
 * Shows the logged-in user's personal center page in a web view and lets page script call the
 * fragment through an object named phone.
 */
package com.valdavio.littleant;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.Users;

public class PersonalCenterFragment extends NoActionWebViewFragment {

	public PersonalCenterFragment(Users loginUsers) {
		super(App.PHONE_SERVICE_ROOT + "/user/personalCenter/"
				+ loginUsers.getColUid());
	}

	@Override
	protected void onActivityPrepared(Bundle data) {
		super.onActivityPrepared(data);
		addJavascriptInterface(new CenterJSInterface(this), "phone");
	}

	private class CenterJSInterface extends JSInterface {
		public CenterJSInterface(BaseFragment fragment) {
			super(fragment);
		}

		/**
		 * Script calls this as phone.showSetting(); WebView runs it on a background thread, not
		 * the main thread.
		 */
		@JavascriptInterface
		 public void showSetting() {
			PersonalCenterFragment.this.showSetting();
		}
	}

	/**
	 * Empty here, so the script call has no effect unless a subclass overrides it.
	 */
	protected void showSetting() {
	}

}
