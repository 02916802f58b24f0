// Stand-in for the Samsung Knox device policy SDK (android.app.enterprise), which only a Knox device
// with an activated enterprise licence provides and android-all lacks: a plain stand-in with only the
// members com.samsung.devicemanager uses. No device policy service exists here, so every policy call
// is refused with a SecurityException, as Knox refuses callers without the enterprise admin rights.
package android.app.enterprise;

public class LocationPolicy {

    LocationPolicy() {
    }

    public boolean startGPS(boolean start) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean isGPSOn() {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean setGPSStateChangeAllowed(boolean allow) {
        throw EnterpriseDeviceManager.refused();
    }

    public boolean isGPSStateChangeAllowed() {
        throw EnterpriseDeviceManager.refused();
    }
}
