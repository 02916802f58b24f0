// Stand-in for the Samsung Knox licence manager (android.app.enterprise.license), which only a Knox
// device provides and android-all lacks: a plain stand-in with only the members
// com.samsung.devicemanager uses. It never grants a licence: every activation is refused.
package android.app.enterprise.license;

import android.content.Context;

public class EnterpriseLicenseManager {

    private EnterpriseLicenseManager() {
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager();
    }

    public void activateLicense(String licenseKey) {
        throw new SecurityException("Knox enterprise licence activation is not available on this device");
    }
}
