/*
 * Wraps the platform enterprise security, password and application policies in one shared
 * instance. The constructor is private, so the instance can only be built through getInstance. Its
 * methods lock or unlock the device, reset the password, set password quality, stop an app, and
 * reboot or power off, each catching SecurityException and logging it.
 */
package com.samsung.devicemanager.DevicePolicyManager;

import android.app.enterprise.BasePasswordPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PasswordPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SecurityPolicy {
     private EnterpriseDeviceManager medm;
     private Context sysContext;
     private android.app.enterprise.SecurityPolicy securityPolicy;
     private BasePasswordPolicy basepasswordPolicy;
     private android.app.enterprise.ApplicationPolicy appPolicy; 
     private ComponentName mDeviceAdmin;
     public String TAG = "SecurityPolicy";
     public static SecurityPolicy instance = null;

	 public static SecurityPolicy getInstance(Context mContext) {
		if (null == instance) {
			instance = new SecurityPolicy(mContext);
		}
		 return instance;
	}

	private SecurityPolicy(Context mContext) {
		sysContext = mContext;
		medm = (EnterpriseDeviceManager)mContext.getSystemService("enterprise_policy");
		securityPolicy = medm.getSecurityPolicy();
		basepasswordPolicy = medm.getBasePasswordPolicy();
		appPolicy = medm.getApplicationPolicy();
	}
	
  	/**
  	 * Passes a fixed password, a message and a one-number list to lockoutDevice; setSreenUnlock
  	 * undoes this through removeDeviceLockout.
  	 */
  	public void setSreenLock() {
  		String password = "<LOCKOUT_PASSWORD>";
  		String message = "Lock Device";
  		List<String> phons = new ArrayList<String>();
  		phons.add("5550100");
	      try {
				securityPolicy.lockoutDevice(password, message, phons);
			} catch (SecurityException e) {
				Log.w(TAG, "SecurityException: " + e);
			} 	
		}

	public void setSreenUnlock() {
	     try {
			securityPolicy.removeDeviceLockout();
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		} 	
	}
	
	
  	public boolean setPassword(String pwd) {
	     try {
	    	 // Returns the result reported by the password policy for the reset.
	    	 return basepasswordPolicy.resetPassword(pwd, 0);
		} catch (SecurityException e) {
			Log.w(TAG, "setPassword: " + e);
			return false;
		} 		
	}	
  	/**
  	 * Only -1 and -2 are accepted, each mapped to a fixed quality value for the component built
  	 * from the admin class. Any other number returns false with no call. A true result means only
  	 * that the setter completed without a SecurityException.
  	 */
  	public boolean setPasswordPolicy(int plicy) {
  		 mDeviceAdmin = new ComponentName(sysContext, admin.class);
  		 
	     try {
	    	 if(plicy == -1){
		 		 basepasswordPolicy.setPasswordQuality(mDeviceAdmin, 131072);
	    	 }else if(plicy == -2){
		 		 basepasswordPolicy.setPasswordQuality(mDeviceAdmin, 327680);
	    	 }else{
				 return false;
	    	 }

			return true;
		} catch (SecurityException e) {
			Log.w(TAG, "setPassword: " + e);
			return false;
		} 		
	}
  	
	public boolean killProcess(String AppPackage){
		boolean ret = false;
		try {
			ret = appPolicy.stopApp(AppPackage);
			if (ret) return true;
			else return false;
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		}
		return ret;
	}

	/**
	 * True reboots through the password policy object; false powers off through the security
	 * policy.
	 */
	public void shutdown(Boolean isReboot) {
		if (isReboot) {
			PasswordPolicy psPolicy = medm.getPasswordPolicy();
			try {
				psPolicy.reboot("admin");
			} catch (SecurityException e) {
				Log.w(TAG, "SecurityException: " + e);
			} 	
		}
		else {
			try {
				securityPolicy.powerOffDevice();
			} catch (SecurityException e) {
				Log.w(TAG, "SecurityException: " + e);
			} 	
		}
	}
}
