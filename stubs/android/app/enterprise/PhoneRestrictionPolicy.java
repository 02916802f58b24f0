// Stand-in for the Samsung Knox device policy SDK (android.app.enterprise), which only a Knox device
// with an activated enterprise licence provides and android-all lacks: a plain stand-in with only the
// members com.samsung.devicemanager uses. No device policy service exists here, so every policy call
// is refused with a SecurityException, as Knox refuses callers without the enterprise admin rights.
package android.app.enterprise;

public class PhoneRestrictionPolicy {

    PhoneRestrictionPolicy() {
    }

    public boolean setEmergencyCallOnly(boolean enable) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean getEmergencyCallOnly(boolean allAdmins) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean allowIncomingSms(boolean allow) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean allowOutgoingSms(boolean allow) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean isIncomingSmsAllowed() {
        throw EnterpriseDeviceManager.refused();
    }
}
