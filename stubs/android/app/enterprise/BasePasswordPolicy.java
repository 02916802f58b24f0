// Stand-in for the Samsung Knox device policy SDK (android.app.enterprise), which only a Knox device
// with an activated enterprise licence provides and android-all lacks: a plain stand-in with only the
// members com.samsung.devicemanager uses. No device policy service exists here, so every policy call
// is refused with a SecurityException, as Knox refuses callers without the enterprise admin rights.
package android.app.enterprise;

import android.content.ComponentName;

public class BasePasswordPolicy {

    BasePasswordPolicy() {
    }

    public boolean resetPassword(String password, int flags) {
        throw EnterpriseDeviceManager.refused();
    }

    public void setPasswordQuality(ComponentName admin, int quality) {
        throw EnterpriseDeviceManager.refused();
    }
}
