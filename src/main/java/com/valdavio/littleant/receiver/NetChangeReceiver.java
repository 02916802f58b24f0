/*
 * Reacts to each connectivity broadcast by checking the currently active network and showing one
 * short toast. No active network gives the disconnected text, mobile data gives a traffic warning,
 * and Wi-Fi gives the connected text followed by the network SSID. Any other network type shows
 * nothing.
 */
package com.valdavio.littleant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.valdavio.littleant.R;

/**
 * 用于网络状态改变时候的接收广播的BroadcastReceiver
 */
public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取连接信息
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // 判断是否连接
        if (info == null) {
            // 没有网络连接
            Toast.makeText(context, context.getString(R.string.network_connection_disconnected),
                    Toast.LENGTH_SHORT).show();
        } else {
            // 连接着网络
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                Toast.makeText(context,
                        context.getString(R.string.please_pay_attention_to_your_traffic),
                        Toast.LENGTH_SHORT).show();
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                // The SSID from the current Wi-Fi connection is appended directly after the
                // resource text, with no separator.
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                Toast.makeText(context,
                        context.getString(R.string.connected_to_wifi_network) + wifiInfo.getSSID(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
