// Stand-in for the Samsung Knox device policy SDK (android.app.enterprise), which only a Knox device
// with an activated enterprise licence provides and android-all lacks: a plain stand-in with only the
// members com.samsung.devicemanager uses. No device policy service exists here, so every policy call
// is refused with a SecurityException, as Knox refuses callers without the enterprise admin rights.
package android.app.enterprise;

import java.util.List;

public class ApplicationPolicy {

    ApplicationPolicy() {
    }

    public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        throw EnterpriseDeviceManager.refused();
    }

    public void setApplicationUninstallationDisabled(String packageName) {
        throw EnterpriseDeviceManager.refused();
    }

    public void setApplicationUninstallationEnabled(String packageName) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean stopApp(String packageName) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean isApplicationRunning(String packageName) {
        throw EnterpriseDeviceManager.refused();
    }

    public List<NetworkStats> getApplicationNetworkStats() {
        throw EnterpriseDeviceManager.refused();
    }
}
