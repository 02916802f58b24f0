// Stand-in for the Samsung Knox device policy SDK (android.app.enterprise), which only a Knox device
// with an activated enterprise licence provides and android-all lacks: a plain stand-in with only the
// members com.samsung.devicemanager uses. No device policy service exists here, so every policy call
// is refused with a SecurityException, as Knox refuses callers without the enterprise admin rights.
package android.app.enterprise;

/** Only a Knox system service ("enterprise_policy") hands out this manager; none exists here. */
public class EnterpriseDeviceManager {

    private EnterpriseDeviceManager() {
    }

    public SecurityPolicy getSecurityPolicy() {
        return new SecurityPolicy();
    }

    public BasePasswordPolicy getBasePasswordPolicy() {
        return new BasePasswordPolicy();
    }

    public PasswordPolicy getPasswordPolicy() {
        return new PasswordPolicy();
    }

    public ApplicationPolicy getApplicationPolicy() {
        return new ApplicationPolicy();
    }

    public DeviceInventory getDeviceInventory() {
        return new DeviceInventory();
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return new PhoneRestrictionPolicy();
    }

    public LocationPolicy getLocationPolicy() {
        return new LocationPolicy();
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return new RestrictionPolicy();
    }

    public ApnSettingsPolicy getApnSettingsPolicy() {
        return new ApnSettingsPolicy();
    }

    static SecurityException refused() {
        return new SecurityException("Knox enterprise device policy is not available on this device");
    }
}
