package com.welbefen.kit;

import android.content.Context;
import android.os.Environment;

import com.welbefen.kit.utils.ResourceUtil;

import java.io.File;

/**
 * The kit's settings, read from the app's resources (res/values/config.xml) when the kit starts.
 */
public class MXKitConfiguration {
    private String serverHost;
    private String pushServerHost;
    private final String appClientId;
    private final int conntimeout;
    private final int sotimeout;
    private final int buffsize;
    private final boolean supportredirect;
    private final String downloadFileRoot;
    private final String cameraroot;
    private final boolean saveCameraPictureEnable;

    public MXKitConfiguration(Context context) {
        serverHost = ResourceUtil.getConfString(context, "mx_server_host");
        pushServerHost = ResourceUtil.getConfString(context, "mx_push_server_host");
        appClientId = ResourceUtil.getConfString(context, "mx_app_client_id");
        conntimeout = ResourceUtil.getConfInt(context, "mx_http_connect_timeout", 30000);
        sotimeout = ResourceUtil.getConfInt(context, "mx_http_socket_timeout", 30000);
        buffsize = ResourceUtil.getConfInt(context, "mx_http_buffer_size", 8192);
        supportredirect = ResourceUtil.getConfBoolean(context, "mx_http_support_redirect", true);
        // Downloaded files go to the app's own storage; the root ends with a separator, as its
        // users join it with a file name.
        downloadFileRoot = new File(context.getExternalFilesDir(null), "download").getAbsolutePath() + File.separator;
        cameraroot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath();
        saveCameraPictureEnable = ResourceUtil.getConfBoolean(context, "mx_save_camera_picture_enable", true);
    }

    /** Where downloaded files are kept; ends with a separator. */
    public String getDownloadFileRoot() {
        return downloadFileRoot;
    }

    /** The album folder that saved pictures go to. */
    public String getCameraroot() {
        File dir = new File(cameraroot);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return cameraroot;
    }

    /** Whether pictures may be saved to the album. */
    public boolean isSaveCameraPictureEnable() {
        return saveCameraPictureEnable;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getAppClientId() {
        return appClientId;
    }

    public int getConntimeout() {
        return conntimeout;
    }

    public int getSotimeout() {
        return sotimeout;
    }

    public int getBuffsize() {
        return buffsize;
    }

    public boolean isSupportredirect() {
        return supportredirect;
    }

    /** Requests go through the kit's local proxy (the app tunnel) when the app turns it on. */
    public boolean isVpnEnable(Context context) {
        return context != null && ResourceUtil.getConfBoolean(context, "mx_vpn_enable", false);
    }

    /** The server moved the push connection to another address (a cluster's). */
    public void switchPushServerConfig(Context context, String hostUrl) {
        pushServerHost = hostUrl;
    }

    public String getPushServerHost() {
        return pushServerHost;
    }

    /**
     * The largest received chat file downloaded by itself (when the user turned that on), in bytes:
     * setting mx_chat_auto_down_max_size, 2 MB when unset.
     */
    public long getChatAutoDownMaxSize() {
        return ResourceUtil.getConfInt(ContextProvider.getContext(), "mx_chat_auto_down_max_size", 2 * 1024 * 1024);
    }

    /** Where the kit keeps files it makes for a while (pictures taken, cropped); the folder exists. */
    public String getCacheRoot() {
        File dir = new File(ContextProvider.getContext().getExternalFilesDir(null), "cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
