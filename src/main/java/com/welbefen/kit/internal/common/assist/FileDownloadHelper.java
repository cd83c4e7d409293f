/*
 * Downloads one URL in the background, shows its progress and completion in a status-bar
 * notification, and records the finished file in the file database. checkAndDownload first looks
 * for an earlier record for the current identity and URL, and reports it through onDuplicate
 * instead of downloading. Otherwise startDownload posts a notification and runs DownloadThread,
 * which DefaultDownloader calls back through onDownloadStart, onDownloading and
 * onDownloadComplete. The helper and its inner task share downloadFile, notification and errorMsg,
 * and every notification is posted under the single id 998876, so each post replaces the last.
 * onPostExecute turns the result code into a toast.
 */
package com.welbefen.kit.internal.common.assist;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.RequestParams;
import com.welbefen.kit.internal.core.downloader.DownloadException;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File download helper
 * 
 */
public class FileDownloadHelper {

	/**
	 * Built in initInstance with mThread as its listener, so the downloader's callbacks land in
	 * DownloadThread.
	 */
	private DefaultDownloader downloader;
	/**
	 * Download url
	 */
	private String downloadURL = null;
	private String cookie = null;
	private FileDownloadListener fileDownloadListener;
	/**
	 * Null until onDownloadStart sets it; switchCompleteNotification, onDownloading and
	 * onDownloadComplete all read it afterwards.
	 */
	private FilePO downloadFile = null;

	/**
	 * Written in startToDownloadUpdateFile from doInBackground and read in onPostExecute to fill
	 * the custom-error toast.
	 */
	private String errorMsg = null;
	private final Context mContext;
	private NotificationManager mNotificationManager = null;
	/**
	 * The notification currently posted under id 998876, or null once it has been cancelled.
	 */
	private Notification notification = null;
	/**
	 * An AsyncTask can be executed only once, so startDownload can run at most once per helper; a
	 * second execute throws IllegalStateException.
	 */
	private DownloadThread mThread = new DownloadThread();
	/**
	 * Result codes returned by startToDownloadUpdateFile and dispatched in onPostExecute.
	 */
	private static final int MESSAGE_DOWNLOAD_COMPLETE = 2;
	private static final int MESSAGE_DOWNLOAD_ERROR = 3;
	private static final int MESSAGE_SDCARD_ERROR = 4;
	private static final int MESSAGE_DOWNLOAD_CUSTOM_ERROR = 5;

	/**
	 * params may be null, which the two-argument constructor passes; it goes unchanged to the
	 * downloader.
	 */
	public FileDownloadHelper(Context mContext, String downloadUrl, String cookie, RequestParams params) {
		this.mContext = mContext;
		this.downloadURL = downloadUrl;
		this.cookie = cookie;
		this.mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		initInstance(params);
	}

	public FileDownloadHelper(Context mContext, String downloadUrl, String cookie) {
		this(mContext, downloadUrl, cookie, null);
	}

	/**
	 * Creates the configured download root if it is missing; the result of mkdirs is not checked.
	 */
	private void initInstance(RequestParams params) {
		File dir = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot());
		if (!dir.exists())
			dir.mkdirs();
		downloader = new DefaultDownloader(dir, null, mThread);
		downloader.setContext(mContext);
		downloader.setRequestParams(params);
	}

	public void setFileDownloadListener(FileDownloadListener listener) {
		this.fileDownloadListener = listener;
	}

	/**
	 * Without a listener, a record for this URL does not stop a new download.
	 */
	public void checkAndDownload() {
		boolean needDownload = true;
		FileDBService fileDBService = FileDBService.getInstance(mContext);
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		// With no signed-in user it returns without downloading and without calling the listener.
		if (userAccount == null) {
			return;
		}
		FilePO file = fileDBService.queryFileByURL(userAccount.getCurrentIdentity().getId(), downloadURL);
		File downFile = null;
		if (file != null) {
			// Root and name are joined with no separator, so the root must end in one; for example
			// "/sdcard/dl/" plus "a.pdf" gives "/sdcard/dl/a.pdf". Only the database record
			// decides the duplicate, and the file itself is not opened.
			String fullFileName = MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + file.getName();
			downFile = new File(fullFileName);
		}
		if (file != null && downFile != null) {
			if (fileDownloadListener != null) {
				needDownload = false;
				fileDownloadListener.onDuplicate(file, downFile);
			}
		}

		if (needDownload) {
			this.startDownload();
		}
	}

	/**
	 * Shows the downloading notification and starts the download
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startDownload() {
		// Drops a notification left from an earlier post before building the downloading one.
		if (this.notification != null) {
			this.mNotificationManager.cancel(998876);
			this.notification = null;
		}
		Notification.Builder builder = new Notification.Builder(mContext);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setTicker(this.mContext.getString(R.string.mx_notification_downloading_message));
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_LIGHTS);

		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		PendingIntent contentIntent = PendingIntent.getActivity(this.mContext, 0, notificationIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(contentIntent);
		// Notification.Builder.build() exists from API 16; older releases use the deprecated
		// getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.notification = builder.build();
		} else {
			this.notification = builder.getNotification();
		}
		this.mNotificationManager.notify(998876, this.notification);
		// Starts doInBackground on a worker thread; the rest of the flow continues through the
		// downloader callbacks and onPostExecute.
		mThread.execute();
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void switchCompleteNotification(String url) {
		if (this.notification != null) {
			this.mNotificationManager.cancel(998876);
			this.notification = null;
		}
		if (this.downloadFile == null) {
			return;
		}

		Notification.Builder builder = new Notification.Builder(mContext);
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		builder.setTicker(this.downloadFile.getName()
				+ mContext.getString(R.string.mx_notification_file_download_complete_message));
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);

		// Used as posted only when url is empty; a non-empty url replaces it with the builder
		// version carrying the open intent.
		notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.mx_download_file_complete)
				.setContentTitle(this.downloadFile.getName())
				.setContentText(mContext.getString(R.string.mx_notification_file_download_complete_message))
				.setAutoCancel(false).build();

		notification.defaults = Notification.DEFAULT_LIGHTS;
		// The flag assignment overrides the setAutoCancel(false) above, so tapping clears this
		// notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		if (!TextUtils.isEmpty(url)) {
			Intent newIntent = new Intent();
			newIntent.setAction(Intent.ACTION_VIEW);
			newIntent.addCategory(Intent.CATEGORY_DEFAULT);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri contentUri;
			File file = new File(url);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				MXLog.e("FileViewTool", "[showAttachmentFile]Build.VERSION.SDK_INT >= Build.VERSION_CODES.N");
				// Package "com.welbefen.client" uses authority "mx.file.provider"; any other
				// package, say "com.example.app", uses "com.example.app.mx.file.provider". It must
				// match a FileProvider declared in the manifest.
				String authority = "com.welbefen.client".equals(mContext.getPackageName()) ? "" : mContext.getPackageName()
						+ ".";
				contentUri = FileProvider.getUriForFile(mContext, authority + "mx.file.provider", file);
				newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				contentUri = Uri.parse("file://" + url);
			}
			// The viewer is picked by the content type stored in the download record.
			newIntent.setDataAndType(contentUri, this.downloadFile.getContent_type());

			PendingIntent intent = null;

			// If creating the PendingIntent throws, intent stays null and the notification is
			// still posted, with no tap action.
			try {
				intent = PendingIntent.getActivity(this.mContext, 0, newIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			} catch (ActivityNotFoundException extnf) {

				WBSysUtils.toast(mContext, mContext.getResources()
						.getString(R.string.mx_toast_can_not_open_this_file), Toast.LENGTH_SHORT);
			} catch (Exception e) {
				MXLog.e("FileViewTool", "[switchCompleteNotification]Exception:" + e.toString());
				MXLog.e("mx_app_warning", e);
			}

			builder.setContentIntent(intent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.notification = builder.build();
			} else {
				this.notification = builder.getNotification();
			}
		}
		this.mNotificationManager.notify(998876, this.notification);
	}

	/**
	 * Toasts the given string resource and removes any download notification.
	 */
	private void showError(int resourceID) {
		WBSysUtils.toast(mContext, resourceID, Toast.LENGTH_SHORT);
		if (this.mNotificationManager != null)
			this.mNotificationManager.cancel(998876);
	}

	private class DownloadThread extends AsyncTask<Integer, Long, Integer> implements DefaultDownloader.DownloadListener {

		@Override
		protected Integer doInBackground(Integer... params) {
			MXLog.i("DownloadThread", "[doInBackground]");
			return startToDownloadUpdateFile();
		}

		@Override
		protected void onPostExecute(Integer result) {
			MXLog.i("DownloadThread", "[onPostExecute]");
			// On an error any notification still held is cancelled; on success onDownloadComplete
			// has already posted the complete notification.
			if (notification != null && result != MESSAGE_DOWNLOAD_COMPLETE) {
				mNotificationManager.cancel(998876);
				notification = null;
			}
			if (result == MESSAGE_DOWNLOAD_ERROR) {
				showError(R.string.mx_toast_download_error);
			} else if (result == MESSAGE_DOWNLOAD_CUSTOM_ERROR) {
				WBSysUtils.toast(mContext, errorMsg, Toast.LENGTH_SHORT);
			} else if (result == MESSAGE_SDCARD_ERROR) {
				showError(R.string.mx_toast_sdcard_not_existed);
			}
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			MXLog.i("DownloadThread", "[onProgressUpdate]");
			// Progress reaches only listeners that implement MyFileDownloadListener; the long
			// value is truncated to int.
			if (fileDownloadListener instanceof MyFileDownloadListener) {
				((MyFileDownloadListener) fileDownloadListener).onProgress(values[0].intValue());
			}

		}

		@Override
		public void onDownloadStart(FilePO downloadFile) {
			MXLog.i("DownloadThread", "[onDownloadStart]");
			FileDownloadHelper.this.downloadFile = downloadFile;
		}

		@SuppressLint("NewApi")
		@Override
		public void onDownloading(long progress, boolean mAcceptRanges) {
			MXLog.i("DownloadThread", "[onDownloading]progress:" + progress);
			publishProgress(progress);
			// A progress bar is shown only when the download accepts ranges; progress is drawn
			// against a maximum of 100, so it is read as a percent.
			if (mAcceptRanges) {
				// Relies on onDownloadStart having already set downloadFile, whose name becomes
				// the text.
				Notification notification = new Notification.Builder(mContext)
						.setContentText(downloadFile.getName())
						.setSmallIcon(R.drawable.mx_download_file)
						.setProgress(100, (int) progress, false)
						.setAutoCancel(false)
						.setContentTitle(mContext.getString(R.string.mx_notification_downloading_message)).build();
				mNotificationManager.notify(998876, notification);

			}

		}

		@Override
		public void onDownloadComplete(File downloadedFile) {
			MXLog.i("DownloadThread", "[onDownloadComplete]");
			// The notification is switched before the record gains its size and path, so it uses
			// the path passed in directly.
			FileDownloadHelper.this.switchCompleteNotification(downloadedFile.getPath());
			downloadFile.setSize(downloadedFile.length());
			try {
				// The canonical path is preferred; if resolving it throws, the absolute path is
				// stored instead.
				downloadFile.setLocal_file_path(downloadedFile.getCanonicalPath());
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
				downloadFile.setLocal_file_path(downloadedFile.getAbsolutePath());
			}
			FileDBService fileDBService = FileDBService.getInstance(mContext);
			List<FilePO> files = new ArrayList<FilePO>();
			files.add(downloadFile);
			// Saves the record as a one-element list, which a later checkAndDownload on the same
			// URL finds.
			fileDBService.saveDownloadedFile(files);
			if (fileDownloadListener != null) {
				fileDownloadListener.onComplete(downloadedFile);
			}
		}

	}

	/**
	 * onDuplicate gets the stored record and the expected local file; onComplete gets the file
	 * just written.
	 */
	public interface FileDownloadListener {
		void onComplete(File downloadedFile);

		void onDuplicate(FilePO file, File downFile);
	}

	/**
	 * Adds per-update progress, called from onProgressUpdate.
	 */
	public interface MyFileDownloadListener extends FileDownloadListener {
		void onProgress(int percent);
	}

	/**
	 * Runs the whole download synchronously; when isCustomError() is false the exception message
	 * is kept for the toast, otherwise the generic error string is shown.
	 */
	private int startToDownloadUpdateFile() {
		try {
			downloader.startDownload(downloadURL, cookie);
		} catch (DownloadException e) {
			MXLog.e("mx_app_warning", e);
			if (!downloader.isCustomError()) {
				errorMsg = e.getMessage();
				return MESSAGE_DOWNLOAD_CUSTOM_ERROR;
			} else {
				return MESSAGE_DOWNLOAD_ERROR;
			}
		}
		return MESSAGE_DOWNLOAD_COMPLETE;
	}
}
