/*
 * Wraps an AntCloudFileFragment as a pager page with no action bar of its own, and relays back
 * navigation and folder openings to whoever hosts it. The host sets the two listeners. When the
 * activity is prepared, an inner browser is created whose back text calls the back listener, and
 * it receives the open listener if one is already set.
 */
package com.valdavio.littleant;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valdavio.littleant.utils.ResUtils;

public class AntCloudResouceFragment extends PagerItemFragment {

	private AntCloudFileFragment antCloudFileFragment;

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public String getTitle(Context context) {
		return getResources().getString(R.string.my_resources);
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.ant_cloud_resoucce_layout, container, false);
	}

	@Override
	public boolean back() {
		// The back listener is notified on every back press before super.back() runs, whatever
		// super.back() then returns.
		if (onBackClickListener != null) {
			onBackClickListener.onBack();
		}
        Log.d("kk","   back: ");
		return super.back();
	}

	@Override
	protected void onActivityPrepared(Bundle savedInstanceState) {
		antCloudFileFragment = new AntCloudFileFragment("-1", null, ResUtils.getString(R.string.my_ant_cloud)) {
			@Override
			protected boolean hasActionBar() {
				return false;
			}

			@Override
			public String getTitle(Context context) {
				return "我的资源";
			}

			// The inner browser's back text goes straight to the host's back listener and skips
			// this fragment's own back().
			@Override
			public void textBack() {
				if (AntCloudResouceFragment.this.onBackClickListener != null) {
					AntCloudResouceFragment.this.onBackClickListener.onBack();
				}
			}
		};
		// The open listener is read only here, so setting it after this point never reaches the
		// inner browser.
		if (onOpenCloudListener != null) {
			antCloudFileFragment.setOnOpenCloudListener(onOpenCloudListener);
		}
		addContentFragment(antCloudFileFragment);
	}

	private AntCloudFileFragment.OnOpenCloudListener onOpenCloudListener;

	public void setOnOpenCloudListener(AntCloudFileFragment.OnOpenCloudListener onOpenCloudListener) {
		this.onOpenCloudListener = onOpenCloudListener;
	}

	private OnBackClickListener onBackClickListener;

	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	public interface OnBackClickListener {
		void onBack();
	}
}
