package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.utils.ResourceUtil;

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

    public MXKitConfiguration(Context context) {
        serverHost = ResourceUtil.getConfString(context, "mx_server_host");
        pushServerHost = ResourceUtil.getConfString(context, "mx_push_server_host");
        appClientId = ResourceUtil.getConfString(context, "mx_app_client_id");
        conntimeout = ResourceUtil.getConfInt(context, "mx_http_connect_timeout", 30000);
        sotimeout = ResourceUtil.getConfInt(context, "mx_http_socket_timeout", 30000);
        buffsize = ResourceUtil.getConfInt(context, "mx_http_buffer_size", 8192);
        supportredirect = ResourceUtil.getConfBoolean(context, "mx_http_support_redirect", true);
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
}
