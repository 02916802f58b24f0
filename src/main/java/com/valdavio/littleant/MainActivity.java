/*
 * Acts as the main screen at start-up. It clears a pending force-reboot marker, starts an update
 * check, shows the tab host fragment and handles any notification action in the launch intent
 * after a delay. Then it checks the password and loads the logged-in user's stored message-prompt
 * value into the App.
 */
package com.valdavio.littleant;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.valdavio.littleant.utils.ForceRebootUtils;
import com.valdavio.littleant.utils.Updater;

public class MainActivity extends LittleAntActivity{
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(ForceRebootUtils.getInstance(this).isForceReboot()){
			ForceRebootUtils.getInstance(this).setForceReboot(false);
		}
		Updater.checkForUpdate(this, 9);
		this.startFragment(new IndexTabHostFragment());

        // The notification intent is handled 500 ms later, after the tab host fragment has been
        // started.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invokeNotificationAction(getIntent());
            }
        },500);

        checkPasswordValid();
		SharedPreferences messagePrompt = getSharedPreferences("messagePrompt", MODE_PRIVATE);
		// The preference key is the logged-in user's uid as a string, for example "42"; 0 is used
		// when nothing is stored for that user.
		final int prompt = messagePrompt.getInt("" + App.getInstance(MainActivity.this).getLoginUsers().getColUid(), 0);
		App.getInstance(App.getContext()).setMessagePrompt(prompt);

	}

}
