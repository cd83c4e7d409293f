package com.welbefen.kit.plugin.android.dev.debug.wifi.websocket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The developer's debug link over Wi-Fi. This build starts none; a session's end stops it.
 */
public class WebSocketService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
