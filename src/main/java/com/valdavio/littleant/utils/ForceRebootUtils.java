/*
 * Keeps one force-reboot flag per application context, read from the default SharedPreferences
 * when the instance is built and written back by setForceReboot. The preference key depends on the
 * package name, so student, teacher and elearning builds keep separate entries.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdavio.littleant.App;

import java.util.HashMap;
import java.util.Map;

public class ForceRebootUtils {
	private static Map<Context, ForceRebootUtils> maps = new HashMap<Context, ForceRebootUtils>();
	
	
	private boolean forceReboot;

	private SharedPreferences preferences;

	private Context mContext;
	private ForceRebootUtils(Context context) {
		mContext = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		forceReboot = preferences.getBoolean(getFroceTag(), false);
	}
	
	/**
	 * Student and teacher packages use "forceReboot" and elearning packages use
	 * "elearningforceReboot". Other package names keep the initial tag, and any exception falls
	 * back to "forceReboot".
	 */
	public String getFroceTag(){
		String tag = "";
		try {
			
		
		String pkName = mContext.getPackageName();
		if (pkName.contains("com.valdavio.littleant.student")||pkName.contains("com.valdavio.littleant.teacher")) {
			tag = "forceReboot";
		}else if (pkName.contains("com.valdavio.littleant.elearning")) {
			tag = "elearningforceReboot";
		}
		
		
		} catch (Exception e) {
			tag = "forceReboot";
		}
		return tag;
	}

	public static ForceRebootUtils getInstance(Context context) {
		// Keying the cache by the application context lets callers with different contexts share
		// one instance.
		Context mContext = context.getApplicationContext();
		if (!maps.containsKey(mContext)) {
			maps.put(mContext, new ForceRebootUtils(mContext));
		}
		return maps.get(mContext);
	}

	public boolean isForceReboot() {
		return forceReboot;
	}

	public void setForceReboot(boolean forceReboot) {
		this.forceReboot = forceReboot;
		// commit() stores the value before this method goes on. Only setting the flag to true
		// clears the App's contacts.
		preferences.edit().putBoolean(getFroceTag(), forceReboot).commit();
		if (this.forceReboot) {
			App.getInstance(mContext).clearContacts();
		}
	}

}
