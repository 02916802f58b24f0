// Stand-in for the device admin receiver of the Samsung Knox sample that com.samsung.devicemanager was
// taken from (its SecurityPolicy names admin.class as the admin component): a plain stand-in, since
// the Knox policies it would receive rights for don't exist here. It handles no admin event.
package com.samsung.devicemanager.DevicePolicyManager;

import android.app.admin.DeviceAdminReceiver;

public class admin extends DeviceAdminReceiver {
}
