package com.welbefen.kit.ui.appcenter;

/**
 * The app center's settings and hooks for the app.
 */
public class AppCenterManager {
}
