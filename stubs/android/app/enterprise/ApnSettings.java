// Stand-in for the Samsung Knox device policy SDK (android.app.enterprise), which only a Knox device
// with an activated enterprise licence provides and android-all lacks: a plain stand-in with only the
// members com.samsung.devicemanager uses. No device policy service exists here, so every policy call
// is refused with a SecurityException, as Knox refuses callers without the enterprise admin rights.
package android.app.enterprise;

/** An access point entry as ApnSettingsPolicy takes and lists it. */
public class ApnSettings {
    public long id;
    public String name;
    public String apn;
    public String type;
    public String mcc;
    public String mnc;
    public String proxy;
    public int port;
    public String mmsProxy;
    public String mmsPort;
    public String user;
    public String server;
    public String password;
    public String mmsc;
}
