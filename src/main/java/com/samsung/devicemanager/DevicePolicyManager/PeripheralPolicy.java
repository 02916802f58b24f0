/*
 * Gives one shared object for switching device features and managing mobile-network access point
 * entries through the platform enterprise policies. The constructor fetches the restriction, APN
 * and security policy objects once. Bluetooth, USB host storage, camera and audio recording go to
 * the restriction policy, wiping goes to the security policy, and the APN methods go to the APN
 * policy. Wi-Fi uses WifiManager directly, and mobile data calls TelephonyManager methods found by
 * reflection. Most methods catch SecurityException, log it and report false or null.
 */
package com.samsung.devicemanager.DevicePolicyManager;

import android.app.enterprise.ApnSettings;
import android.app.enterprise.ApnSettingsPolicy;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PeripheralPolicy {
	
	private EnterpriseDeviceManager medm;
	private Context sysContext;
	private RestrictionPolicy restrictionPolicy;
	private ApnSettingsPolicy apnSettingsPolicy;
	private android.app.enterprise.SecurityPolicy securityPolicy;
	private String TAG ="PeripheralPolicy";
	/**
	 * Set once by getInstance; the Context passed on later calls is ignored.
	 */
	public static PeripheralPolicy instance = null;
	
	/**
	 * Holder for the APN fields that createApn reads and getApn fills; numeric is not carried to
	 * or from ApnSettings. As a non-static inner class, it can only be created through an existing
	 * PeripheralPolicy, as in policy.new ContentValue().
	 */
	public class ContentValue{
		public String name;
		public String apn;
		public String type;
		public String mcc;
		public String mnc;				
		public String proxy;
		public int port;
		public String mmsproxy;
		public String mmsport;
		public String user;
		public String server;
		public String password;
		public String mmsc;
		public String numeric;
	}

	public PeripheralPolicy(Context mContext) {
		sysContext = mContext;
		medm = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy");
		restrictionPolicy = medm.getRestrictionPolicy();
		apnSettingsPolicy = medm.getApnSettingsPolicy();
		Log.w(TAG, "restrictionPolicy: " + restrictionPolicy.toString());
     	securityPolicy = medm.getSecurityPolicy();
     	Log.w(TAG, "securityPolicy: " + securityPolicy.toString());
	}
	public static PeripheralPolicy getInstance(Context mContext) {
		if (null == instance) {
			instance = new PeripheralPolicy(mContext);
		}
		return instance;
	}
	public boolean enableBluetooth(boolean enabled) {
		boolean ret = false;
		try {		
			if(restrictionPolicy.setBluetoothState(enabled)) ret = true;
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		} 
		return ret;
	}

	public boolean isBluetoothEnabled() {
		boolean ret = false;
		try {		
			ret = restrictionPolicy.isBluetoothEnabled(false);
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		} 
		return ret;
	}

	/**
	 * setWifiEnabled is called only when the current state differs from the request, so the result
	 * is true only when a change was needed and accepted. Asking to enable Wi-Fi that is already
	 * on returns false.
	 */
	public boolean SetWifiInBackground(boolean enabled) {
		boolean ret = false;
		WifiManager mWifimanager = (WifiManager) sysContext.getSystemService(Context.WIFI_SERVICE);
		if(enabled && !mWifimanager.isWifiEnabled()){
			ret = mWifimanager.setWifiEnabled(true);
		}else if(!enabled && mWifimanager.isWifiEnabled()){
			ret = mWifimanager.setWifiEnabled(false);
		}
		return ret;
	}
	public boolean isWifiOpen() {
		WifiManager wifiMgt = (WifiManager)sysContext.getSystemService(Context.WIFI_SERVICE);
    	boolean isOpen = wifiMgt.isWifiEnabled();
    	return isOpen;
	}
	public boolean enableUsb(boolean toEnable) {
		boolean ret = false;
		try {
			if (restrictionPolicy.allowUsbHostStorage(toEnable)) {
				ret = true;
				Log.d(TAG, "Usb host storage is Set.");
			} else {
				Log.d(TAG, "Failed to set USB host storage");
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		} 
		return ret;
	}

	public boolean isUsbEnabled() {
		boolean ret = false;
		try {
			if (restrictionPolicy.isUsbHostStorageAllowed()) {
				ret = true;
				Log.d(TAG, "USB host storage is allowed");
			} else {
				Log.w(TAG, "USB host storage is disallowed");
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		} 
		return ret;
	}
	public boolean enableCamera(boolean toBeEnabled) {		
		boolean ret = false;
		try {		
			Log.w(TAG, "SecurityException: " + restrictionPolicy.toString());
			ret = restrictionPolicy.setCameraState(toBeEnabled);
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		} 	
		return ret;
	}
	public boolean enableRecord(boolean toBeEnabled) {		
		boolean ret = false;
		try {	
			if(restrictionPolicy.allowAudioRecord(toBeEnabled)){
				Log.w(TAG, "Audio record blocked.");
				ret = true;
			}else{
				Log.w(TAG, "Failed to block audio record.");
				ret = false;
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		} 	
		return ret;
	}	

	/**
	 * Option 1 selects wipe mode 3, and every other value selects mode 1.
	 */
	public void wipeData(boolean forced, int option) {
		int mode;
		if(option == 1){
			mode = 3;
		}else{
			mode = 1;
		}
		try {	
			securityPolicy.wipeDevice(mode);
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		} 
	}
	
	/**
	 * Looks up setDataEnabled(boolean) among the methods declared directly on the telephony
	 * service's runtime class and invokes it. Any exception, such as the method being absent or
	 * the call being refused, is printed and makes the result false. Otherwise the result is true,
	 * since the invoked method gives nothing to check.
	 */
	public boolean openDataConnectivity(boolean toBeOpened) {
		TelephonyManager telephonyService = (TelephonyManager) sysContext.getSystemService(Context.TELEPHONY_SERVICE);
		Method setDataEnabled;
		boolean ret = true;
		try {
			setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", 
					boolean.class);
			if(null != setDataEnabled)
			{
				setDataEnabled.invoke(telephonyService, toBeOpened);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Uses the same reflective lookup for getDataEnabled and unboxes its Boolean result. A false
	 * return can mean either that data is off or that the lookup or the call failed.
	 */
	public boolean isDataConnectivityOpen() {
		TelephonyManager telephonyService = (TelephonyManager) sysContext.getSystemService(Context.TELEPHONY_SERVICE);
		Method getDataEnabled;
		try {
			getDataEnabled = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
			if (null != getDataEnabled) {
				return (Boolean) getDataEnabled.invoke(telephonyService);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean createApn(ContentValue mValues){
		boolean ret = false; 
		ApnSettings apn = new ApnSettings();
		apn.name = mValues.name;
		apn.apn = mValues.apn;
		apn.type = mValues.type;
		apn.mcc = mValues.mcc;
		apn.mnc = mValues.mnc;
		apn.proxy =  mValues.proxy;
		apn.port =  mValues.port;
		apn.mmsProxy =  mValues.mmsproxy;
		apn.mmsPort =  mValues.mmsport;
		apn.user =  mValues.user;
		apn.server =  mValues.server;
		apn.password = mValues.password;
		apn.mmsc =  mValues.mmsc;
		// createApnSettings reports failure as -1; any other value is taken as the new entry's id
		// and counts as success.
		long apnid = -1;  
		try {		
			apnid = apnSettingsPolicy.createApnSettings(apn);
			if(-1 != apnid){ 
				ret = true;
				Log.w("APN", "APN created");
			}else{
				ret = false;
				Log.w("APN", "APN creation failed");
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		} 
		return ret ;
	}
	/**
	 * Returns the names of all entries in list order, or an empty list when there are none. It
	 * returns null when the list is null or reading it throws a SecurityException.
	 */
	public List<String> getApnList() {
		try {
			List<ApnSettings> apnsList = apnSettingsPolicy.getApnList();
			if (apnsList != null) {
				Iterator<ApnSettings> iApnList = apnsList.iterator();
				List<String> list = new ArrayList<String>();
				while (iApnList.hasNext()) {
					ApnSettings apnSetting = iApnList.next();
					String apnName = apnSetting.name;
						list.add(apnName);
					}
					return list;
				}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		} 
		return null;
	}
	
	public boolean deleteApn(String apnName) {
		boolean ret = false;
		try {
			List<ApnSettings> apnsList = apnSettingsPolicy.getApnList();
			if (apnsList != null) {
				Iterator<ApnSettings> iApnList = apnsList.iterator();
				List<String> list = new ArrayList<String>();
				// Only the first entry whose name matches is deleted, and the loop stops there, so
				// later entries with the same name remain. When nothing matches, the result stays
				// false.
				while (iApnList.hasNext()) {
					ApnSettings apnSetting = iApnList.next();
					String tmp = apnSetting.name;
					if (tmp.equals(apnName)){
						Log.w(TAG, "apnName: " + tmp);
						ret = apnSettingsPolicy.deleteApn(apnSetting.id);
						break;
					}
				}
				
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		} 
		return ret;
	}	
	
	/**
	 * Returns a new ContentValue filled from the first entry whose name matches. It returns null
	 * when nothing matches, the list is null or the read is refused.
	 */
	public ContentValue getApn(String name) {
	try {
		List<ApnSettings> apnsList = apnSettingsPolicy.getApnList();
		if (apnsList != null) {
			Iterator<ApnSettings> iApnList = apnsList.iterator();
			ContentValue apnSetting = new ContentValue();
			while (iApnList.hasNext()) {
				ApnSettings tmpItem = iApnList.next();
				if (tmpItem.name.equals(name)) {
					apnSetting.name= tmpItem.name;
					apnSetting.apn = tmpItem.apn;
					apnSetting.type = tmpItem.type;
					apnSetting.mcc = tmpItem.mcc ;
					apnSetting.mnc = tmpItem.mnc;
					apnSetting.proxy = tmpItem.proxy;
					apnSetting.port = tmpItem.port ;
					apnSetting.mmsproxy = tmpItem.mmsProxy;
					apnSetting.mmsport = tmpItem.mmsPort ;
					apnSetting.user = tmpItem.user;
					apnSetting.server = tmpItem.server;
					apnSetting.password = tmpItem.password;
					apnSetting.mmsc = tmpItem.mmsc;
					return apnSetting;
				}
			}
		}
	} catch (SecurityException e) {
		Log.w(TAG, "SecurityException: " + e);
	} 	
	return null;
}
		 
	/**
	 * Returns the preferred entry's name, or null when there is none or access is refused.
	 */
	public String getCurrentApn() {
		try {
			ApnSettings apnsetting = apnSettingsPolicy.getPreferredApnSettings();
			if (apnsetting != null){
				return apnsetting.name;
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return null;
	}

	public boolean setCurrentApn(String name) {
		// If the list cannot be read or no name matches, the id stays -1, setPreferredApn is
		// not called and the result is false.
		long id = -1;
		boolean ret = false;
		try{
		List<ApnSettings> apnsList = apnSettingsPolicy.getApnList();
		if (apnsList != null) {
			Iterator<ApnSettings> iApnList = apnsList.iterator();
			ContentValue apnSetting = new ContentValue();
			// The loop does not stop on a match, so with duplicate names the last matching entry's
			// id becomes the preferred one.
			while (iApnList.hasNext()) {
				ApnSettings tmpApn = iApnList.next();
				if(tmpApn.name.equals(name)){
					id = tmpApn.id;
				}
			}
		}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		try {		
			if (id != -1) {
				ret = apnSettingsPolicy.setPreferredApn(id);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
			ret = false;
		}
		return ret;
	}


}
