/*
 * Wraps the application policy of the "enterprise_policy" system service behind a lazily created
 * shared instance and turns its install, uninstall and uninstall-blocking calls into boolean
 * results. A SecurityException from the service is logged and reported as false; any other
 * exception reaches the caller.
 */
package com.samsung.devicemanager.DevicePolicyManager;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class ApplicationPolicy {
    private Context sysContext;
    private EnterpriseDeviceManager medm;
    public static ApplicationPolicy instance=null;
    private android.app.enterprise.ApplicationPolicy appPolicy;
    public String TAG="ApplicationPolicy";
   
    
    /**
     * The service handle is fetched once here, so the instance stays tied to the context it was
     * built with.
     */
    public ApplicationPolicy(Context mContext){
        sysContext=mContext;
        medm = (EnterpriseDeviceManager)mContext.getSystemService("enterprise_policy");
        appPolicy=medm.getApplicationPolicy();        
    }
    
    /**
     * Only the first caller's context is used; later calls return the same object whatever context
     * they pass.
     */
    public static ApplicationPolicy getInstance(Context mContext) 
    {
       if(instance==null)
       {
           instance=new ApplicationPolicy(mContext);
       }
       return instance;
    }
    
    public boolean installApplication(String apkFilePath,boolean installOnSDCard,Handler mHandler){
        boolean isSuccess=false;
        try {
            // The result mirrors the service's own success flag; false covers both a refused
            // request and a SecurityException.
            boolean tmpFlag = appPolicy.installApplication(apkFilePath, installOnSDCard);
            if(tmpFlag) {
                Log.d(TAG, "Installing an application package has been successful!");
                isSuccess=true;
            } else {
                Log.w(TAG, "Installing an application package has failed.");
            }
         } catch (SecurityException e) {
            Log.w(TAG, "SecurityException: " + e);
         }
          
        return isSuccess;
    }
    
    public boolean uninstallApplication(String packageName,boolean isKeepData,Handler mHandler){
        boolean isSuccess=false;
        try {
            boolean tmpFlag = appPolicy.uninstallApplication(packageName, isKeepData);
            if(tmpFlag) {
                Log.d(TAG, "Uninstallation of an application package has been successful!");
                isSuccess=true;
            } else {
                Log.w(TAG, "Uninstallation of an application package has failed.");
            }
         } catch (SecurityException e) {
            Log.w(TAG, "SecurityException: " + e);
         }
        return isSuccess;
    }
      
    /**
     * Here success means only that the call threw no SecurityException, since no result is read
     * from the service.
     */
    public boolean forbidenUninstallAppInsert(String packageName, Handler mHandler){   
        boolean isSuccess=false;
        try
        {
        
        appPolicy.setApplicationUninstallationDisabled(packageName);   
        isSuccess=true;
        }
        catch (SecurityException e) {
            Log.w(TAG, "SecurityException: " + e);
        } 
        return isSuccess;
    }

    /**
     * Re-enables uninstallation of the package, with the same success rule as
     * forbidenUninstallAppInsert.
     */
    public boolean forbidenUninstallAppRemove(String packageName, Handler mHandler){
        boolean isSuccess=false;
       
        try
        {
            appPolicy.setApplicationUninstallationEnabled(packageName);
            isSuccess=true;
        }
        catch (SecurityException e) {
            Log.w(TAG, "SecurityException: " + e);
        } 
        return isSuccess;
    }


}
