package com.welbefen.kit.internal.common.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File name and type helpers of the kit.
 */
public class FileUtils {

    /** The file name an address or path ends with ("/a/b/report.pdf" gives "report.pdf"). */
    public static String getFileNameByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = url.contains("://") ? Uri.parse(url).getPath() : url;
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash == -1 ? path : path.substring(slash + 1);
    }

    /** The MIME type the name's extension stands for; "application/octet-stream" when unknown. */
    public static String guessContentTypeFromName(String fileName) {
        String type = null;
        if (fileName != null && fileName.lastIndexOf('.') != -1) {
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? "application/octet-stream" : type;
    }

    /** A size in bytes for people: "512B", "1.5K", "2.3M", "1.1G". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1fK", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1fM", size / (1024f * 1024f));
        }
        return String.format(Locale.ROOT, "%.1fG", size / (1024f * 1024f * 1024f));
    }
}
