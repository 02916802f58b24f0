/*
 * Collects device inventory data: a fixed-layout list of identity and hardware strings, the
 * installed packages the policy service reports as running, and per-UID network byte counters.
 * getInstance must be used instead of the constructor, because only getInstance sets the static
 * service handles that these methods rely on. A private helper runs a shell command and gathers
 * its merged output.
 */
package com.samsung.devicemanager.DevicePolicyManager;

import android.app.enterprise.DeviceInventory;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.NetworkStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {
    public static DeviceInfo instance = null;
    private static Context sysContext;
    static EnterpriseDeviceManager edm;
    static DeviceInventory deviceInventoryPolicy;
    static android.app.enterprise.ApplicationPolicy appPolicy;
    /**
     * Command for the battery statistics dump, run from the root directory by getBatteryResult.
     */
    private static final String[] ARGS = { "dumpsys", "batterystats" };
    private String TAG="DeviceInfo";
    public DeviceInfo(Context mContext) {
        sysContext = mContext;
        
    }
    /**
     * The static service handles are set only on the first call; later calls with other contexts
     * change nothing.
     */
    public static DeviceInfo getInstance(Context mContext){
        if(instance == null){
            sysContext=mContext;
            instance = new DeviceInfo(mContext);
            edm = (EnterpriseDeviceManager) mContext.getSystemService("enterprise_policy");
            deviceInventoryPolicy = edm.getDeviceInventory();
            appPolicy = edm.getApplicationPolicy();
        }
        return instance;
    }

    /**
     * Entries are IMEI, an empty string, available RAM, total internal capacity and
     * "width*height", then maker, model, platform and OS version (each only when non-null), then
     * six empty strings. That gives 11 to 15 entries, and a null value shifts the ones after it;
     * for example, a null model moves the platform from index 7 to 6.
     */
    public List<String> getDeviceInfo(){
        List<String> result=new ArrayList<String>();
        //get imei
        TelephonyManager tm = (TelephonyManager)sysContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei=tm.getDeviceId();
        Log.d(TAG, "imei :"+imei);
        // Unlike the four optional fields below, a null IMEI is added as a null entry rather than
        // skipped.
        result.add(imei);
        result.add("");
        //get AvailableRamMemory
        long availbleRamMemory= deviceInventoryPolicy.getAvailableRamMemory();
        Log.d(TAG, "AvailableRamMemory :"+availbleRamMemory);
        result.add(Long.toString(availbleRamMemory));
      //get total internal capacity
        long AvailableCapacityInternal= deviceInventoryPolicy.getTotalCapacityInternal();
        Log.d(TAG, "AvailableCapacityInternal :"+AvailableCapacityInternal);
        result.add(Long.toString(AvailableCapacityInternal));
        
        //get resolution
        WindowManager wm =(WindowManager)sysContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize reports the area available to apps, which can be smaller than the full panel.
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Log.d(TAG, "width :"+width+" height:"+height);
        // Stored as "width*height", for example "1080*1920".
        result.add(Integer.toString(width)+"*"+Integer.toString(height));
        
        //get deviceMaker
        String deviceMaker=deviceInventoryPolicy.getDeviceMaker();
        Log.d(TAG, "deviceMaker :"+deviceMaker);
        if(deviceMaker!=null){
            result.add(deviceMaker);
        }
        //get modelName
        String modelName=deviceInventoryPolicy.getModelName();
        Log.d(TAG, "modelName :"+modelName);
        if(modelName!=null){
            result.add(modelName);
        }
        
        //get devicePlatform
        String devicePlatform=deviceInventoryPolicy.getDevicePlatform();
        Log.d(TAG, "devicePlatform :"+devicePlatform);
        if(devicePlatform!=null){
            result.add(devicePlatform);
        }
      //get deviceOSVersion
        String deviceOSVersion=deviceInventoryPolicy.getDeviceOSVersion();
        Log.d(TAG, "deviceOSVersion :"+deviceOSVersion);
        if(deviceOSVersion!=null){
            result.add(deviceOSVersion);
        }
        
        // The six trailing placeholders keep the list's tail at a fixed length.
        result.add("");
        result.add("");
        result.add("");
        result.add("");
        result.add("");
        result.add("");
        
        return result;
    }
    private class ShellExecute {
        /**
         * Runs the command with stderr merged into stdout and reads until end of stream. Any
         * exception is caught, so the caller gets whatever was read before it, possibly "". The
         * process is destroyed in every case. The command needs at least two elements, because the
         * first log line reads cmmand[1] before the try block.
         */
        public String execute(String[] cmmand, String directory)
                throws IOException {
            String result = "";
            Log.d(TAG, "ShellExecute :command:"+cmmand[0]+cmmand[1]);
            Process process = null;
            InputStream is = null;
            try {
                ProcessBuilder builder = new ProcessBuilder(cmmand);
                if (directory != null) {
                    builder.directory(new File(directory));
                }
                builder.redirectErrorStream(true);
                process = builder.start();
                is = process.getInputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    result = result + new String(buffer, 0, len);
                    Log.d(TAG, "ShellExecute :"+result);
                }
                is.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }
            return result;
        }
    }

    /**
     * Returns "" when the command fails.
     */
    private String getBatteryResult() {
        String result="";
        
        ShellExecute cmdexe = new ShellExecute();
        try {
            result = cmdexe.execute(ARGS, "/");
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            e.printStackTrace();
        } 
        return result;
    }
    public List<String[]> getAppPowerUsage() {
        //dumpsys batterystats
        String BatteryResult = getBatteryResult();
        //Uid
        Pattern p = Pattern.compile("Uid *\n");
        Matcher m = p.matcher(BatteryResult);
        while(m.find()){
            Log.d(TAG,"getAppPowerUsage :"+m.group());
        }
        
        return null;
    }
    

    /**
     * Queries the policy service once per installed package, so the cost grows with the package
     * count. Each running package yields {packageName, "", "", ""}.
     */
    public List<String[]> getRunningApplication(){
        List<String[]> appList=new ArrayList<String[]>();
        
        PackageManager pkgmanager = sysContext.getPackageManager();
        List<ApplicationInfo> installed = pkgmanager.getInstalledApplications(0);
        for(ApplicationInfo apinfo:installed)
        {
            if(appPolicy.isApplicationRunning(apinfo.packageName))
            {
                String[] str={apinfo.packageName,"","",""};
                appList.add(str);
                Log.d(TAG,"running package :"+str[0]);
            }
        }
        return appList;
    }
    
    /**
     * Returns {mobile received, mobile sent, wifi received, wifi sent} for the first stats entry
     * whose uid equals appUID. Returns null when no entry matches or the service throws
     * SecurityException, and logs every entry it scans.
     */
    public String[] getAppTrafficInfo(int appUID){
        try {
        List<NetworkStats> networkStatsList=appPolicy.getApplicationNetworkStats();
        for(NetworkStats tmpStat:networkStatsList){
            Log.d(TAG,"uid :"+tmpStat.uid+" bytes received in wi-fi"+tmpStat.wifiRxBytes+" bytes sent in wi-fi"+tmpStat.wifiTxBytes
                    +" bytes received in mobile"+tmpStat.mobileRxBytes+" bytes sent in mobile"+tmpStat.mobileTxBytes);
            if(tmpStat.uid==appUID){
                String[] taffInfo=new String[4];
                taffInfo[0]=Long.toString(tmpStat.mobileRxBytes);//获取移动网络接受包的字节数
                taffInfo[1]=Long.toString(tmpStat.mobileTxBytes);//获取移动网络发送包的字节数
                taffInfo[2]=Long.toString(tmpStat.wifiRxBytes);//获取wifi网络接受包的字节数
                taffInfo[3]=Long.toString(tmpStat.wifiTxBytes);//获取wifi网络发送包的字节数
                return taffInfo;
            }
        }
        return null;
        } catch (SecurityException e) {
            Log.w(TAG, "SecurityException: " + e);
        }
        return null;
    }

}
