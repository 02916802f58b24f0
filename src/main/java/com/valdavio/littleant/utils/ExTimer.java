/*
 * Repeats a task on the Handler of the constructing thread: first after delay ms, then every
 * period ms, swallowing its exceptions; cancel removes the runnable from the latest schedule call.
 */
package com.valdavio.littleant.utils;

import android.os.Handler;

public class ExTimer {
	private Handler mHandler = new Handler();	
	private Runnable mTimerRunnable;
	public void cancel() {
		mHandler.removeCallbacks(mTimerRunnable);
	}

	public void schedule(final Runnable runnable, long delay, final long period) {
		mTimerRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} catch (Throwable e) {
				}
				mHandler.postDelayed(this, period);
			}
		};
		mHandler.postDelayed(mTimerRunnable, delay);
	}

}
