/*
 * Wraps the platform enterprise location policy so callers can switch GPS on or off and lock or
 * unlock the user's ability to change it. A single shared instance, built by getInstance on first
 * use, holds the policy object fetched once in the constructor, and every call goes through it.
 * setLocationPolicy writes one of five numbered combinations of GPS state and change permission,
 * and getLocationPolicy reads the current pair back as a number from 1 to 4.
 */
package com.samsung.devicemanager.DevicePolicyManager;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.util.Log;

public class LocationPolicy {
	private Context sysContext;
	private android.app.enterprise.LocationPolicy locationPolicy;
	private EnterpriseDeviceManager medm;
	private String TAG = "LocationPolicy";
	/**
	 * Set once by getInstance; the Context passed on later calls is ignored.
	 */
	public static LocationPolicy instance = null;
	public LocationPolicy(Context mContext) {
		sysContext = mContext;
		medm = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy");
		locationPolicy = medm.getLocationPolicy();
	}
	
	public static LocationPolicy getInstance(Context mContext) {
		if (null == instance)
			instance = new LocationPolicy(mContext);
		
		return instance;
	}
	/**
	 * The startGPS result is only logged, and a SecurityException is logged and swallowed, so the
	 * caller gets no outcome.
	 */
	public void enableLocationService(boolean toBeEnabled) {		
		boolean ret;
		try {		
			ret = locationPolicy.startGPS(toBeEnabled);
			if (ret) Log.d(TAG,"Start GPS success !!!");
			else Log.d(TAG,"Start GPS success fail !!!"); 
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		} 	
	}
	
	/**
	 * Returns false when the read throws a SecurityException, the same as when GPS is off.
	 */
	public boolean isLocationServiceEnabled() {		
		boolean ret = false;
		try {		
			ret= locationPolicy.isGPSOn();
			if (ret) Log.d(TAG,"Start GPS success !!!");
			else Log.d(TAG,"Start GPS success fail !!!"); 
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		} 
		return ret;
	}
	
	/*
	# Policy 1: enable, block state change
	# Policy 2: disable, block state change
	# Policy 3: enable, allow state change
	# Policy 4: disable, allow state change
	# Policy 5: allow state change 
	*/
	public boolean setLocationPolicy(int policy) {
		// Each branch overwrites this with its last call, so the return reports whether the change
		// permission was set, not whether GPS started. An unknown policy number makes no calls and
		// returns false.
		boolean ret = false;

		if (1 == policy) {  
			try {		
				ret = locationPolicy.startGPS(true);
				if (ret) Log.d(TAG,"Start GPS success !!!");
				else Log.d(TAG,"Start GPS success fail !!!"); 
				
				ret = locationPolicy.setGPSStateChangeAllowed(false);
				if (ret) Log.d(TAG,"User is not allowed to change state of GPS");
				
			} catch (SecurityException e) {
				Log.w(TAG, "SecurityException: " + e);
			} 
		} else if (2 == policy) {
			try {		
				ret = locationPolicy.startGPS(false);
				if (ret) Log.d(TAG,"Start GPS success !!!");
				else Log.d(TAG,"Start GPS success fail !!!"); 
				
				ret = locationPolicy.setGPSStateChangeAllowed(false);
				if (ret) Log.d(TAG,"User is not allowed to change state of GPS");
				
			} catch (SecurityException e) {
				Log.w(TAG, "SecurityException: " + e);
			} 
		} else if (3 == policy) {
			try {		
				ret = locationPolicy.startGPS(true);
				if (ret) Log.d(TAG,"Start GPS success !!!");
				else Log.d(TAG,"Start GPS success fail !!!"); 
				
				ret = locationPolicy.setGPSStateChangeAllowed(true);
				if (ret) Log.d(TAG,"User is not allowed to change state of GPS");
				
			} catch (SecurityException e) {
				Log.w(TAG, "SecurityException: " + e);
			} 
		} else if (4 == policy) {
			try {		
				ret = locationPolicy.startGPS(false);
				if (ret) Log.d(TAG,"Start GPS success !!!");
				else Log.d(TAG,"Start GPS success fail !!!"); 
				
				ret = locationPolicy.setGPSStateChangeAllowed(true);
				if (ret) Log.d(TAG,"User is not allowed to change state of GPS");
				
			} catch (SecurityException e) {
				Log.w(TAG, "SecurityException: " + e);
			} 
		} else if (5 == policy) {
			try {	
				ret = locationPolicy.setGPSStateChangeAllowed(true);
				if (ret) Log.d(TAG,"User is not allowed to change state of GPS");
				
			} catch (SecurityException e) {
				Log.w(TAG, "SecurityException: " + e);
			} 
		}
		return ret;
	}	
	

	public int getLocationPolicy() {
		// The four branches cover every pair of booleans, so 0 is never returned. For example, GPS
		// on with changes allowed gives 3, and a device set with policy 5 reads back as 3 or 4.
		// Neither read is in a try, so a SecurityException reaches the caller.
		int policy = 0;
		boolean isGpsOn = locationPolicy.isGPSOn();
		boolean isGpsChange = locationPolicy.isGPSStateChangeAllowed();
		if (isGpsOn && !isGpsChange) {
			policy = 1;
		} else if (!isGpsOn && !isGpsChange) {
			policy = 2;
		} else if (isGpsOn && isGpsChange) {
			policy = 3;
		} else if (!isGpsOn && isGpsChange) {
			policy = 4;
		}
		return policy;
	}
}
