/*
 * Suppresses repeated clicks by timing them. isFastClick rejects a click within 300 ms of the last
 * accepted one. avoidDouleClick disables a view by setting its id to 0 on a quick second click and
 * restores the saved id later.
 */
package com.valdavio.littleant.utils;

import android.os.SystemClock;
import android.view.View;

public class IsClickFastUtils {
	private static long lastClickTime;

	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// A rejected click does not update lastClickTime, so the window counts from the last
		// accepted click.
		if (time - lastClickTime < 300) {
			return true;
		} else {
			lastClickTime = time;
			return false;
		}
	}

	private int oldId = -1;
	private View clickView;
	public void avoidDouleClick(View view) {
		clickView = view;
		if (oldId==-1) {
			lastClickTime = SystemClock.elapsedRealtime();
			oldId = view.getId();
		}else if (view.getId() ==oldId) {
			long time = SystemClock.elapsedRealtime();
			if (time - lastClickTime < 500) {
				view.setId(0);
			}
		} else if (view.getId()==0) {
			lastClickTime = SystemClock.elapsedRealtime();
			view.setId(oldId);
		}

	}

}
