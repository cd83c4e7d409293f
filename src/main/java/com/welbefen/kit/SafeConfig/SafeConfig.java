/*
 * Holds two config-driven safety settings for the process, both read in init. When the
 * mx_is_wifi_exit_app flag is on, a connectivity receiver is registered that opens
 * SafeDialogActivity whenever the device connects over wifi or over a network whose extra info is
 * not in the apn_name array; unregisterWifiReceiver removes it again. It also caches whether
 * copying messages in circles and web views is allowed, which reads true until init runs.
 */
package com.welbefen.kit.SafeConfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbefen.kit.R;
import com.welbefen.kit.utils.ResourceUtil;

import java.util.Arrays;
import java.util.List;

public class SafeConfig {
	private static SafeConfig safeConfig = null;
	private BroadcastReceiver wifiReceiver;
	private Context mContext;
	private boolean isAllowCircleAndWebCopyMessage = true;

	/**
	 * The second null check inside the class lock makes two threads that both saw null create only
	 * one instance.
	 */
	public static SafeConfig getInstance() {
		if (safeConfig == null) {
			synchronized (SafeConfig.class) {
				if (safeConfig == null) {
					safeConfig = new SafeConfig();
				}
			}
		}
		return safeConfig;
	}

	private SafeConfig() {

	}

	/**
	 * The context stored here is used later both by the receiver to start the dialog and by
	 * unregisterWifiReceiver.
	 */
	public void init(Context context) {
		this.mContext = context;
		// Wifi连接监控
		if (ResourceUtil.getConfBoolean(context,
				"mx_is_wifi_exit_app", false)) {
			wifiReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
						ConnectivityManager manager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo mNetworkInfo = manager
								.getActiveNetworkInfo(); // 获取活动网络连接信息
						if (mNetworkInfo != null && mNetworkInfo.isConnected()) { // 判断连接
							String[] arr = context.getResources().getStringArray(R.array.apn_name);
							List<String> apnNames = Arrays.asList(arr);
							// Wifi or a network outside the allowed APN list shows the safety dialog
							if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || !apnNames.contains(mNetworkInfo.getExtraInfo())) {
								// FLAG_ACTIVITY_NEW_TASK is needed because mContext is whatever
								// init received and starting an activity from a non-activity
								// context requires it.
								Intent dianlog = new Intent(mContext, SafeDialogActivity.class);
								dianlog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(dianlog);
							}
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(wifiReceiver, filter);
		}

		this.isAllowCircleAndWebCopyMessage = ResourceUtil.getConfBoolean(context,
				"mx_is_allow_circle_and_web_copy_message",
				true);
	}

	public boolean isAllowCircleAndWebCopyMessageEnabled(){
		return isAllowCircleAndWebCopyMessage;
	}
	/**
	 * Does nothing if the receiver was never registered, that is when the wifi flag was off or
	 * init was not called.
	 */
	public void unregisterWifiReceiver(){
		if(wifiReceiver!=null){
			mContext.unregisterReceiver(wifiReceiver);
		}
	}
}
