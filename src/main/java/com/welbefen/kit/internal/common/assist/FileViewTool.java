/*
 * Opens a local file in another app by sending an ACTION_VIEW intent. It checks that the file
 * exists, works out a MIME type when none is given, and builds a URI the receiving app may read.
 * It shows a toast when the file is missing or no app can handle it. The message overload only
 * supplies the message's content type and delegates to the path overload.
 */
package com.welbefen.kit.internal.common.assist;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import java.io.File;
import java.util.Locale;

/**
 * Opens a downloaded file in an app that shows files of its type.
 */
public class FileViewTool {
    private final Context context;

    public FileViewTool(Context context) {
        this.context = context;
    }

    /** Opens the file at localPath; contentType may be null (the name's extension decides). */
    public void show(String localPath, String contentType, Context context) {
        File file = new File(localPath);
        if (!file.exists()) {
            WBSysUtils.toast(context, R.string.mx_toast_file_not_exist, Toast.LENGTH_SHORT);
            return;
        }
        // Only a null or empty type triggers the lookup; a given type is used as sent.
        if (TextUtils.isEmpty(contentType)) {
            String name = file.getName();
            // Takes the text after the last dot, so "Report.PDF" gives "PDF", which is lowercased
            // to "pdf" for the lookup. A name without a dot gives an empty extension.
            String extension = name.lastIndexOf('.') == -1 ? "" : name.substring(name.lastIndexOf('.') + 1);
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
            if (contentType == null) {
                // The wildcard lets the system offer any app instead of failing when the extension
                // maps to no type.
                contentType = "*/*";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Needed because the passed context need not be an activity, and starting an activity from
        // a non-activity context without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The same provider FileDownloadHelper's notification opens files through.
            String authority = "com.welbefen.client".equals(context.getPackageName()) ? "" : context.getPackageName() + ".";
            uri = FileProvider.getUriForFile(context, authority + "mx.file.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, contentType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WBSysUtils.toast(context, R.string.mx_toast_can_not_open_this_file, Toast.LENGTH_SHORT);
        }
    }

    /** Opens the file of a conversation's message, kept at localPath. */
    public void show(String localPath, ConversationMessage message, Context context) {
        show(localPath, message.getContent_type(), context);
    }
}
