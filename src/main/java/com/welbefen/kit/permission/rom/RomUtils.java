package com.welbefen.kit.permission.rom;

import com.welbefen.kit.utils.logutils.MXLog;

/**
 * What the device's system is.
 */
public class RomUtils {

    /** The version of Huawei's EMUI (system property ro.build.version.emui), "" on other systems. */
    public static String getEmuiVersion() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object version = properties.getMethod("get", String.class, String.class).invoke(null, "ro.build.version.emui", "");
            return version == null ? "" : version.toString();
        } catch (Exception e) {
            MXLog.e("RomUtils", e);
            return "";
        }
    }
}
