/*
 * Controls calling and SMS through the platform phone restriction policy, held by one shared
 * instance created on the first getInstance call. Calls are turned off by restricting the phone to
 * emergency calls only. SMS is switched as two separate permissions, one for incoming and one for
 * outgoing.
 */
package com.samsung.devicemanager.DevicePolicyManager;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.PhoneRestrictionPolicy;
import android.content.Context;
import android.util.Log;

public class TelephonyPolicy {

	private Context sysContext;
	private EnterpriseDeviceManager medm;
	private PhoneRestrictionPolicy phoneRestrictionPolicy;
	private String TAG = "TelephonyPolicy";
	public static TelephonyPolicy instance = null;

	public TelephonyPolicy(Context mContext) {
		sysContext = mContext;
		medm = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy");
		phoneRestrictionPolicy = medm.getPhoneRestrictionPolicy();
	}

	public static TelephonyPolicy getInstance(Context mContext) {
		if (null == instance) {
			instance = new TelephonyPolicy(mContext);
		}
		return instance;
	}

	/**
	 * The flag is inverted: enabling the phone clears the emergency-only restriction, and
	 * disabling sets it. False means the policy refused or threw.
	 */
	public boolean enableTelephone(boolean toBeEnabled) {
		boolean ret = false;
		try
		{
			if (true == phoneRestrictionPolicy.setEmergencyCallOnly(!toBeEnabled)) {
				ret = true;
				Log.d(TAG, "success blocking all calls except emergency");
			} else {
				Log.w(TAG, "failed blocking all calls except emergency");
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return ret;
	}

	public boolean isTelephoneEnabled() {
		// Starts as true, so a SecurityException reports the phone as enabled.
		boolean ret = true;
		try {
			if (phoneRestrictionPolicy.getEmergencyCallOnly(true)) {
				ret = false;
				Log.d(TAG, "blocking all calls except emergency");
			} else {
				ret = true;
				Log.d(TAG, "not blocking all calls");
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return ret;
	}

	/**
	 * Incoming and outgoing are set independently, so a failure on one side does not stop the
	 * other. The result is true only when both succeed; for example, incoming accepted and
	 * outgoing refused returns false with incoming already changed.
	 */
	public boolean enableSms(boolean toBeEnabled) {
		boolean resSmsRcv = false;
		try {
			if (phoneRestrictionPolicy.allowIncomingSms(toBeEnabled)) {
				Log.d(TAG, "Incoming SMS Set successfully");
				resSmsRcv = true;
			} else {
				Log.d(TAG, "Failed to Set incoming SMS");
				resSmsRcv = false;
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		boolean resSmsSend = false;
		try {
			if (phoneRestrictionPolicy.allowOutgoingSms(toBeEnabled)) {
				Log.d(TAG, "Outgoing SMS Set successfully");
				resSmsSend = true;
			} else {
				Log.d(TAG, "Failed to Set outgoing SMS");
				resSmsSend = false;
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return resSmsRcv & resSmsSend;
	}

	/**
	 * Reads only the incoming permission; the outgoing one is not consulted.
	 */
	public boolean isSmsEnabled() {
		boolean ret = false;
		try {
			if (phoneRestrictionPolicy.isIncomingSmsAllowed()) {
				ret = true;
				Log.d(TAG, "Incoming SMS is allowed");
			} else {
				Log.w(TAG, "Incoming SMS is disallowed");
			}
		} catch (SecurityException e) {
			Log.w(TAG, "SecurityException: " + e);
		}
		return ret;
	}
}
