/*
 * Tracks and starts file downloads through one shared manager bound to the latest Context passed
 * to getInstance. A file counts as downloaded when FileDBService records it, or, for the bare-URL
 * path, when the file exists on disk. It counts as downloading when a task with the same download
 * URL is in taskQueue. The main startDownload builds a DownloadTask whose listener adds it to
 * taskQueue in preDownload and removes it on finish, error or cancel, forwarding events to the
 * FilePO's DownloaderListener and saving finished files to the database. startDownloadConfirm asks
 * the user first when off Wi-Fi and the file exceeds a configured size.
 */
package com.welbefen.kit.internal.core.downloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.FileStatus;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.FileDBService;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class DownloaderManager {

	private Context mContext;
	/**
	 * Tasks from the FilePO-based startDownload, matched by download URL; that listener adds each
	 * one in preDownload.
	 */
	private List<DownloadTask> taskQueue = new ArrayList<DownloadTask>();
	private FileDBService fileService;

	private static DownloaderManager manager = null;

	private DownloaderManager() {

	}

	private DownloaderManager(Context context) {
		this.mContext = context;
		fileService = FileDBService.getInstance(context);
	}

	/**
	 * Later calls keep the same instance and its taskQueue but rebind mContext and fileService to
	 * the given context, so toasts and database access use the context passed last.
	 */
	public static DownloaderManager getInstance(Context context) {
		if (manager == null) {
			manager = new DownloaderManager(context);
		} else {
			manager.reInit(context);
		}
		return manager;
	}

	private void reInit(Context context) {
		mContext = context;
		fileService = FileDBService.getInstance(context);
	}

	/**
	 * TextUtils.equals also matches two null URLs; a match shows the already-queued toast when
	 * file download is enabled.
	 */
	private boolean isInQueue(FilePO file) {
		for (DownloadTask task : taskQueue) {
			if (TextUtils.equals(file.getDownload_url(), task.getFilePO().getDownload_url())) {
				if (MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
					WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_file_have_been_added_to_download_queue), Toast.LENGTH_SHORT);
				}
				return true;
			}
		}
		return false;
	}

	private boolean isInQueue(String downloadUrl, boolean showMessage) {
		for (DownloadTask task : taskQueue) {
			if (TextUtils.equals(task.getFilePO().getDownload_url(), downloadUrl)) {
				if (showMessage && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
					WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_file_have_been_added_to_download_queue), Toast.LENGTH_SHORT);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * The database check comes first, so a recorded file reports DOWNLOADED even while a task for
	 * its URL is still queued.
	 */
	public FileStatus getFileStauts(FilePO file) {
		if (fileService.isExistTheFile(file)) {
			return FileStatus.DOWNLOADED;
		}
		if (isInQueue(file)) {
			return FileStatus.DOWNLOADING;
		}
		return FileStatus.UNDOWNLOAD;
	}

	/**
	 * Judges DOWNLOADED by a file existing at path, not by the database.
	 */
	private FileStatus getFileStauts(String path, String downloadUrl, boolean showMessage) {
		if (checkFileExist(path)) {
			return FileStatus.DOWNLOADED;
		}
		if (isInQueue(downloadUrl, showMessage)) {
			return FileStatus.DOWNLOADING;
		}
		return FileStatus.UNDOWNLOAD;
	}

	private boolean checkFileExist(String fileURL) {
		File file = new File(fileURL);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	public void startDownload(FilePO file, String storePath) {
		startDownload(file, storePath, false, true);
	}

	/**
	 * start a new download task
	 *
	 * @param file
	 * @param storePath
	 *            the path to store file
	 * @param conagain
	 *            force to download it again
	 */
	public void startDownload(FilePO file, String storePath, boolean conagain, boolean needSaveDB) {
		startDownload(file, storePath, conagain, needSaveDB, true);
	}

	/**
	 * start a new download task
	 *
	 * @param file
	 *            the target file
	 * @param storePath
	 *            the path to store file
	 * @param conagain
	 *            force to download it again
	 * @param needSaveDB
	 *            if need save to database
	 * @param needToast
	 *            if need toast messages about the download
	 */
	public void startDownload(final FilePO filePO, String storePath, boolean conagain, boolean needSaveDB, final boolean needToast) {

		// Unless conagain is set, a downloaded or queued file is left alone; this check may show
		// the already-queued toast even when needToast is false.
		FileStatus status = getFileStauts(filePO);
		if (!conagain && (status.equals(FileStatus.DOWNLOADED) || status.equals(FileStatus.DOWNLOADING))) {
			return;
		}

		// Each callback reads filePO.getListener() when it runs, so a view listener set after the
		// download starts still gets later events.
		DownloadTaskListener listener = new DownloadTaskListener() {
			@Override
			public void updateProcess(DownloadTask task) {
				DownloaderListener viewListener = filePO.getListener();
				if (null != viewListener) {
					viewListener.progress(task.getDownloadSize(), task.getTotalSize());
				}
			}

			@Override
			public void preDownload(DownloadTask task) {
				DownloaderListener viewListener = filePO.getListener();
				if (needToast && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
					WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_file_will_be_download), Toast.LENGTH_SHORT);
				}
				// The task counts as DOWNLOADING only from here, not from its creation.
				addTask(task);
				if (null != viewListener) {
					viewListener.start();
				}

			}

			@Override
			public void finishDownload(DownloadTask task) {
				DownloaderListener viewListener = filePO.getListener();
				if (null != viewListener) {
					viewListener.completed();
				}
				if (task.isNeedSaveDB()) {
					FileDBService fileDbService = FileDBService.getInstance(mContext);
					ArrayList<FilePO> files = new ArrayList<FilePO>();
					filePO.setThumbnail_url(filePO.getThumbnail_url());
					// The saved record takes the current time as its download time.
					filePO.setDownload_at(System.currentTimeMillis());
					files.add(filePO);
					fileDbService.saveDownloadedFile(files);
				}
				removeTask(task);
			}

			@Override
			public void errorDownload(DownloadTask task, MXError error) {
				DownloaderListener viewListener = filePO.getListener();
				// A non-null error supplies the toast text; otherwise it is the file name plus the
				// generic failure string. The view listener always gets an empty message.
				if (null != error) {
					if (needToast && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
						WBSysUtils.toast(mContext, error.getMessage(), Toast.LENGTH_SHORT);
					}
				} else {
					if (needToast && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
						WBSysUtils.toast(mContext, task.getFilePO().getName() + mContext.getString(R.string.mx_toast_download_fail), Toast.LENGTH_SHORT);
					}
				}
				removeTask(task);
				if (null != viewListener) {
					viewListener.error("");
				}
			}

			@Override
			public void cancelDownload(DownloadTask task) {
				// Removing the task lets a later startDownload for the same URL proceed; no view
				// listener callback runs on cancel.
				removeTask(task);
				if (needToast && MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()) {
					WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_download_canceled), Toast.LENGTH_SHORT);
				}
			}
		};

		DownloadTask task;
		try {
			task = new DownloadTask(mContext, filePO, storePath, listener);
			task.setNeedSaveDB(needSaveDB);
			// API 11 and above run on the global thread pool; older levels use execute().
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(ThreadPoolManager.getGlobalScheduledThreadPool());
			} else {
				task.execute();
			}
		} catch (MalformedURLException e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	public void startDownloadConfirm(FilePO filePO, String storePath) {
		startDownloadConfirm(filePO, storePath, true, null);
	}

	public void startDownloadConfirm(final FilePO filePO, final String storePath, final boolean needSaveDB, final DialogListener dialogPositiveListener) {
		ConnectivityManager connectManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConnected = false;

		// isWifiConnected takes WBSysUtils.isNetworkConnected; when false, only the no-network
		// toast appears.
		isWifiConnected = WBSysUtils.isNetworkConnected(mContext);

		if (isWifiConnected) {
			boolean isWifi = wifiNetworkInfo.isAvailable() && wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
			int freeSize = 0;
			// An empty config value leaves the limit at 0, so off Wi-Fi every file with a positive
			// size prompts; a set value must parse as an int.
			String sizeLimit = ResourceUtil.getConfString(mContext, "mx_down_file_size_limit");
			if (!TextUtils.isEmpty(sizeLimit)) {
				freeSize = Integer.parseInt(sizeLimit);
			}
			// Example: limit 1048576 and getSize() 2000000 on mobile data prompts; the same file
			// on Wi-Fi starts at once.
			if (!isWifi && filePO.getSize() > freeSize) {

				Resources resources = mContext.getResources();
				WBSysUtils.showSystemDialog(mContext, resources.getString(R.string.mx_system_tip), resources.getString(R.string.mx_file_to_server_no_wifi_confirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Confirming starts without forcing a re-download, then calls positive();
						// the other button only calls cancel().
						startDownload(filePO, storePath, false, needSaveDB);
						if (dialogPositiveListener != null) {
							dialogPositiveListener.positive();
						}

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialogPositiveListener != null) {
							dialogPositiveListener.cancel();
						}
					}
				}, true);
			} else {
				startDownload(filePO, storePath, false, needSaveDB);
			}

		} else {
			WBSysUtils.toast(mContext, R.string.mx_error_no_network, Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Returns the name of the first database record whose URL equals downloadUrl, or null when
	 * none matches.
	 */
	public String getFileName(String downloadUrl) {
		String content = null;
		for (FilePO po : fileService.getDownloadedFile()) {
			if (po != null) {
				if (po.getDownload_url() != null) {
					if (TextUtils.equals(po.getDownload_url(), downloadUrl)) {
						content = po.getName();
						break;
					}
				}
			}
		}
		return content;
	}

	/**
	 * The caller's listener drives this task, so it enters taskQueue only if that listener calls
	 * addTask. storePath and fileName are joined by plain concatenation, so storePath needs its
	 * trailing separator.
	 */
	public void startDownload(String downloadUrl, String fileName, String storePath, boolean showMessage, DownloadTaskListener listener) {
		FileStatus status = getFileStauts(storePath + fileName, downloadUrl, showMessage);
		if (!FileStatus.DOWNLOADED.equals(status)) {
			if (!FileStatus.DOWNLOADING.equals(status)) {
				try {
					FilePO filePO = new FilePO();
					filePO.setDownload_url(downloadUrl);
					filePO.setName(fileName);
					DownloadTask task = new DownloadTask(mContext, filePO, storePath, listener);
					// Always execute(), and needSaveDB is never set here.
					task.execute();
				} catch (MalformedURLException e) {
					MXLog.e("mx_app_warning", e);
				}
			}
		}
	}

	public interface DialogListener {
		void cancel();

		void positive();
	}

	/**
	 * Cancels only the first matching task; it leaves taskQueue when its cancelDownload callback
	 * runs.
	 */
	public void cancelTask(String downloadUrl) {
		for (DownloadTask task : taskQueue) {
			if (TextUtils.equals(task.getFilePO().getDownload_url(), downloadUrl)) {
				task.cancel(true);
				break;
			}
		}
	}

	public void addTask(DownloadTask task) {
		taskQueue.add(task);
	}

	public void removeTask(DownloadTask task) {
		taskQueue.remove(task);
	}

}
