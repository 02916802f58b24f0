// Stand-in for the Samsung Knox device policy SDK (android.app.enterprise), which only a Knox device
// with an activated enterprise licence provides and android-all lacks: a plain stand-in with only the
// members com.samsung.devicemanager uses. No device policy service exists here, so every policy call
// is refused with a SecurityException, as Knox refuses callers without the enterprise admin rights.
package android.app.enterprise;

import java.util.List;

public class ApnSettingsPolicy {

    ApnSettingsPolicy() {
    }

    public long createApnSettings(ApnSettings apn) {
        throw EnterpriseDeviceManager.refused();
    }

    public List<ApnSettings> getApnList() {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean deleteApn(long apnId) {
        throw EnterpriseDeviceManager.refused();
    }

    public ApnSettings getPreferredApnSettings() {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean setPreferredApn(long apnId) {
        throw EnterpriseDeviceManager.refused();
    }
}
