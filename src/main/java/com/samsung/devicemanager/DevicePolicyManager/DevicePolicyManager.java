/*
 * Central entry point: a lazily created shared instance holds a context, drives device-admin
 * activation and license activation, and hands out the other policy wrappers built from that
 * context. getInstance swaps in a newly passed Activity so that activateAdmin can launch the admin
 * request screen from it. Wrappers whose own getInstance keeps the first context, such as
 * ApplicationPolicy and DeviceInfo, are not updated by that swap.
 */
package com.samsung.devicemanager.DevicePolicyManager;

import android.app.Activity;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DevicePolicyManager {
    private Context sysContext;
    ComponentName mCN;
    public String TAG = "DevicePolicyManager";
    public static DevicePolicyManager instance=null;
    private android.app.admin.DevicePolicyManager mDPM;
    private RestrictionPolicy restrictionPolicy;
    private ComponentName mDeviceAdmin;
    public DevicePolicyManager(Context mContext) {
        sysContext=mContext;
    }
    
    public static DevicePolicyManager getInstance(Context mContext) {
        if(instance==null){
            instance = new DevicePolicyManager(mContext);
        } else if (mContext instanceof Activity && instance.sysContext != mContext) {
            instance.sysContext = mContext;
            instance.mDPM = null;
        }
        return instance;
    }
    
    /**
     * Returns true only when the admin request screen was launched. It returns false if the admin
     * is already active, the service is missing, or anything throws, including a stored context
     * that is not an Activity. mCN is built from the first pkg and cls passed, and later arguments
     * are ignored.
     */
    public boolean activateAdmin(Context pkg,Class<?> cls){
        boolean isSelected=false;
        try {
            
            if (mDPM == null) {
            mDPM= (android.app.admin.DevicePolicyManager)sysContext.getSystemService(Context.DEVICE_POLICY_SERVICE); 
            }
            if(mCN == null) {
                mCN = new ComponentName(pkg, cls);
            }
        
            if (mDPM != null) {
                boolean isActivated = mDPM.isAdminActive(mCN);
                if (isActivated == false) {
                    Intent intent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, mCN);
                    ((Activity)sysContext).startActivityForResult(intent, 1);
                    isSelected = true;
                } 
            } 
          } catch(Exception e) {
              Log.e(TAG, e.getMessage());
              isSelected = false;
          }
          return isSelected;
    }
    
    /**
     * Submits the key to the license manager of the stored context; failures are only logged, and
     * no result is returned to the caller.
     */
    public void activateELMWithAdminEnabled(String elmKey) {
        boolean isActivatedadmin=false;
        EnterpriseLicenseManager elmMgr=null;
        try{
            if(!isActivatedadmin){
                elmMgr = EnterpriseLicenseManager.getInstance(sysContext);
            }
            elmMgr.activateLicense(elmKey);
            
      } catch(Exception e) {
          
          Log.e(TAG, e.getMessage());
      }
    }

    public TelephonyPolicy getTelephonyPolicy() {
        return TelephonyPolicy.getInstance(sysContext);
    }

    /**
     * ApplicationPolicy keeps the context of its first creation, so passing a newer context here
     * does not reach an existing instance.
     */
    public ApplicationPolicy getApplicationPolicy() {
        return ApplicationPolicy.getInstance(sysContext);
    }

    public PeripheralPolicy getPeripheralPolicy() {
        return PeripheralPolicy.getInstance(sysContext);
    }

    public LocationPolicy getLocationPolicy() {
        return LocationPolicy.getInstance(sysContext);
    }

    public SecurityPolicy getSecurityPolicy() {
        return SecurityPolicy.getInstance(sysContext);
    }

    public DeviceInfo getDeviceInfo(){
        // DeviceInfo likewise sets its service handles only on the first call.
        return DeviceInfo.getInstance(sysContext);
    }
    
}
