/*
 * Requests a single device location fix and passes it to a callback, optionally requiring GPS. The
 * public entry point builds a new location client for each call. If high accuracy is asked for
 * while GPS is off, it destroys that client and shows a dialog offering the location settings
 * screen instead of locating. Otherwise startGpsLocation configures the client and registers a
 * listener that reports one result and then tears the client down. The singleton keeps one retry
 * counter, which each start resets.
 */
package com.welbefen.client.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welbefen.client.location.callBack.OnceLocationCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;
import com.garvanix.office.R;

public class LocationHelp {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static LocationHelp help;
	/**
	 * Counts ignored error-code-12 results; it is shared by every request on the instance and
	 * reset by each startGpsLocation.
	 */
	private int retryTimes = 0;
	/**
	 * Request code used when opening location settings, so the hosting Activity can recognise the
	 * return.
	 */
	public static int REQUEST_CODE_LOCATION_SETTINGS = 100;

	public static LocationHelp getInstance() {
		if (help == null) {
			help = new LocationHelp();
			return help;
		}
		return help;
	}

	public void getLocationDetailOnce(final Context context, OnceLocationCallBack onceLocationCallBack) {
		getLocationDetailOnce(context, false, onceLocationCallBack);
	}

	public void getLocationDetailOnce(final Context context, Boolean highAccuracy, OnceLocationCallBack onceLocationCallBack) {
		AMapLocationClient locationClient = new AMapLocationClient(context);
		AMapLocationClientOption locationOption = new AMapLocationClientOption();

		if (highAccuracy) {
			// When GPS is off, the client is destroyed before any start and no callback is made
			// for this request.
			if (!isGpsEnable(context)) {
				MXLog.log("web_error", "[MXLocation]Gps not Enable");
				locationClient.onDestroy();
				MXDialog.Builder builder = (MXDialog.Builder) new MXDialog.Builder(context).setMessage(context.getString(R.string.location_gps_enable_message)).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(context.getString(R.string.title_setting), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cast needs the context to be an Activity.
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
					}
				});
				builder.create();
				builder.setCancelable(false);
				builder.show();
			} else {
				startGpsLocation(locationClient, locationOption, onceLocationCallBack);
			}
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		} else {
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			startGpsLocation(locationClient, locationOption, onceLocationCallBack);
		}
	}

	private void startGpsLocation(final AMapLocationClient locationClient, AMapLocationClientOption locationOption, final OnceLocationCallBack onceLocationCallBack) {
		MXLog.log("web_error", "[LocationHelp][startGpsLocation] " );
		// Reset so the new request gets the full allowance of ignored code-12 results.
		retryTimes = 0;
		// The mode was set by the caller, and only high-accuracy mode gets a one-shot, GPS-first
		// request.
		if (locationOption.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
			locationOption.setOnceLocation(true);
			locationOption.setGpsFirst(true);
		}
		locationOption.setHttpTimeOut(30000);
		locationOption.setNeedAddress(false);

		AMapLocationListener locationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation loc) {
				MXLog.log("web_error", "[MXLocation]locationClient onLocationChanged retryTimes:{}", retryTimes);
				MXLog.log("web_error", "[MXLocation]locationClient onLocationChanged loc:{}", loc);
				// A null result is dropped without counting, and the listener stays registered.
				if (loc == null) {
					return;
				}
				// Ignore error code 12 up to 20 times before reporting the result
				if (retryTimes < 20 && loc.getErrorCode() == 12) {
					retryTimes++;
					return;
				} else {
					MXLog.log("web_error", "[MXLocation]locationClient onLocationChanged getErrorCode:{}", loc.getErrorCode());
					// The result is delivered once, then the listener unregisters and the client
					// stops and is destroyed, so later updates are not reported.
					onceLocationCallBack.onLocationChanged(loc);
					locationClient.unRegisterLocationListener(this);
					locationClient.stopLocation();
					locationClient.onDestroy();
				}
			}
		};

		locationClient.setLocationListener(locationListener);
		locationClient.setLocationOption(locationOption);
		// Stops any run in progress before starting again with the options just set.
		locationClient.stopLocation();
		locationClient.startLocation();

	}

	/**
	 * Checks only the GPS provider, not network location.
	 */
	public static boolean isGpsEnable(final Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
