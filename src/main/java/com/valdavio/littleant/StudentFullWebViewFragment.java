/*
 * A WebViewFragment that turns off refreshable and the action bar, returns true for fullAble, and
 * can load a new URL after a delay.
 */
package com.valdavio.littleant;

import android.os.Handler;

public class StudentFullWebViewFragment extends WebViewFragment {

	public StudentFullWebViewFragment(String mUrl) {
		super(mUrl);
	}

	public void setmUrl(final String url){
		
		// The URL loads 500 ms later on the looper of the thread that calls setmUrl.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadUrl(url);
			}
		}, 500);
		
	}
	
	@Override
	public boolean refreshable() {
		return false;
	}

	/**
	 * @see com.valdavio.littleant.base.BaseFragment#hasActionBar()
	 */
	@Override
	protected boolean hasActionBar() {
		return false;
	}

	

	/**
	 * @see com.valdavio.littleant.base.BaseFragment#fullAble()
	 */
	@Override
	public boolean fullAble() {
		return true;
	}

}
