package com.garvanix.office;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name strings. The first three carry this package's prefix; the last names another
   * package's launcher provider.
   */
  public static final class permission {
    /**
     * Permission required to receive messages from MiPush Server
     */
    public static final String MIPUSH_RECEIVE = "com.garvanix.office.permission.MIPUSH_RECEIVE";

    /**
     * Permission use signature
     */
    public static final String SIGNIGNATURE = "com.garvanix.office.permission.SIGNIGNATURE";

    /**
     * Process push message
     */
    public static final String PROCESS_PUSH_MSG = "com.garvanix.office.permission.PROCESS_PUSH_MSG";

    /**
     * Permision name for Huawei Launcher Shortcut receiver
     */
    public static final String LauncherProvider = "com.huawei.android.launcher.LauncherProvider";
  }
}
