package com.welbefen.client.regist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.welbefen.client.RootActivity;

/**
 * Base of the registration screens that follow the network: onNetChange is told the network
 * type (ConnectivityManager.TYPE_*) whenever the connection changes, or -1 when there is none.
 */
public class RegistBaseActivity extends RootActivity {
    private int netMobile;

    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            netMobile = netType();
            onNetChange(netMobile);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netMobile = netType();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(netReceiver);
        super.onDestroy();
    }

    /** Called when the connection changes with the new network type, -1 for none. */
    public void onNetChange(int netMobile) {
        this.netMobile = netMobile;
    }

    /** Whether a network was connected at the last look (at creation or the last change). */
    public boolean isNetConnect() {
        return netMobile != -1;
    }

    private int netType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
