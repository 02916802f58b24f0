/*
 * Hosts a single web page fragment whose URL and cancelability come from the launching intent.
 */
package com.valdavio.littleant;

import android.os.Bundle;

public class WebViewSingleActivity extends LittleAntActivity {

	private String webUrl;
	private boolean cancelAble;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webUrl = getIntent().getStringExtra("web_url");
		// Defaults to true, and the same value controls both the back logo and canBack.
		cancelAble = getIntent().getBooleanExtra("cancelAble", true);
		startFragment(new WebViewFragment(webUrl){
			@Override
			protected boolean hasRightLogo() {
				return false;
			}
			@Override
			protected boolean hasBackLogo() {
				return WebViewSingleActivity.this.cancelAble;
			}
			@Override
			public boolean canBack() {
				return WebViewSingleActivity.this.cancelAble;
			}
		});
	}
	@Override
	public void onError(String message) {
		finish();
	}
	
}
