/*
 * Routes the app's launch by login state. With no stored login user, it shows a splash image for
 * about 1200 ms and then opens LoginActivity. With a stored user, it goes straight to
 * MainActivity, or to LoginActivity when ForceRebootUtils reports a forced reboot. An AsyncTask
 * records the start time, and the toLogin Runnable on a Handler does the delayed jump. onStop
 * cancels it and onStart posts it again with the time that is left, so navigation waits until the
 * screen is visible. setParams fits the image and top margin to the orientation, and runs again on
 * configuration changes.
 */
package com.valdavio.littleant;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.utils.ForceRebootUtils;

public class SplashActivity extends BaseActivity {
	private LinearLayout layout;
	private ImageView image;
	private long start;
	private final Handler handler = new Handler();
	private Runnable toLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 隐藏android系统的状态栏 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		startMainActivity();
	}

	public boolean isScreenChange() {
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			return false;
		}
		return false;
	}

	private void startMainActivity() {

		Users user = App.getInstance(this).getLoginUsers();

		if (user == null) {

			setContentView(R.layout.splash_layout);
			layout = (LinearLayout) findViewById(R.id.layout);
			image = (ImageView) findViewById(R.id.image);

			setParams();

			new AsyncTask<Void, Void, Void>() {

				protected Void doInBackground(Void... params) {
					// start is taken when the task runs. The time elapsed since then, measured in
					// onPostExecute, is usually small, so the delayed branch is the common path.
					start = System.currentTimeMillis();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					long jiange = System.currentTimeMillis() - start;
					// If more than 1200 ms have passed, login opens at once. Otherwise it waits
					// for the rest, so 50 ms elapsed gives a 1150 ms delay.
					if (jiange > 1200) {
						Intent intent = new Intent(SplashActivity.this,
								LoginActivity.class);
						startActivity(intent);
						getWindow().clearFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
						finish();
					} else {
						toLogin = new Runnable() {

							@Override
							public void run() {
								// Cleared first so that onStart and onStop stop reposting or
								// cancelling a Runnable that has already run.
								toLogin = null;
								Intent intent = new Intent(SplashActivity.this,
										LoginActivity.class);
								startActivity(intent);
								getWindow()
										.clearFlags(
												WindowManager.LayoutParams.FLAG_FULLSCREEN);
								finish();
							}
						};
						handler.postDelayed(toLogin, 1200 - jiange);
					}

				}
			}.execute();
		} else {
			// A logged-in user still goes to LoginActivity when a forced reboot is flagged. In
			// both cases the splash is finished so back does not return to it.
			if (!ForceRebootUtils.getInstance(this).isForceReboot()) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}

		}
	}

	public void setParams() {
		// The views exist only on the no-user path. onConfigurationChanged calls this in either
		// case, so the null guard is needed.
		if (layout != null && image != null) {
			// The cast requires the splash root layout's parent to be a FrameLayout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout
					.getLayoutParams();
			if (isScreenChange()) {
				// Tablets keep the margin from the layout, and only phones get the
				// orientation-specific top margin.
				if (!App.isTablet(this)) {
					params.topMargin = getResources().getDimensionPixelSize(
							R.dimen.dp_50_80);
				}
				image.setImageResource(R.drawable.icon_backgroud_heng);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				if (!App.isTablet(this)) {
					params.topMargin = getResources().getDimensionPixelSize(
							R.dimen.dp_150);
				}
				image.setImageResource(R.drawable.icon_backgroud_splash);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (toLogin != null) {
			handler.removeCallbacks(toLogin);
			// Math.max keeps the delay from going negative. Coming back after 3 s gives 0, so
			// login opens immediately.
			handler.postDelayed(toLogin,
					Math.max(0, 1200 - (System.currentTimeMillis() - start)));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (toLogin != null) {
			handler.removeCallbacks(toLogin);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setParams();
	}
}
