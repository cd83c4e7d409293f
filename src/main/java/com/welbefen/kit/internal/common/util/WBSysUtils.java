package com.welbefen.kit.internal.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.utils.ResourceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;



/**
 * System helpers of the kit.
 */
public class WBSysUtils {
    /** The device's own settings, kept when a user signs out. */
    private static final String DEVICE_PREFERENCE_NAME = "mx_kit_device";
    private static final String KEY_DB_IDENTIFIER = "db_unique_identifier";

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * (Re)starts the image loader so that its requests carry the stored token as a Bearer
     * header.
     */
    public static void setHeader2ImageLoader(final Context context) {
        final Context appContext = context.getApplicationContext();
        final UserToken token = MXPreferenceEngine.getInstance(appContext).getUserToken();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(appContext)
                .imageDownloader(new BaseImageDownloader(appContext) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        HttpURLConnection connection = super.createConnection(url, extra);
                        if (token != null && token.getAccess_token() != null) {
                            connection.setRequestProperty("Authorization", "Bearer " + token.getAccess_token());
                        }
                        return connection;
                    }
                })
                .build();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(configuration);
    }

    /** Shows a short message; callers on other threads get it shown on the main thread. */
    public static void toast(final Context context, final String message, final int duration) {
        if (context == null || message == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

    public static void toast(Context context, int resId, int duration) {
        if (context != null) {
            toast(context, context.getString(resId), duration);
        }
    }

    /** Copies a file; false when it could not be read or written. */
    public static boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Whether files may be saved to the cloud drive (the app's setting mx_cloud_disk_enable). */
    public static boolean isDisplaySaveToCloudDiskOption(Context context) {
        return ResourceUtil.getConfBoolean(context, "mx_cloud_disk_enable", false);
    }

    /** A random local id of the given length (digits and lower-case letters) for a message. */
    public static String getConversationMsgLocalId(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < length; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }

    /** Asks the user with a dialog of two buttons (OK and cancel). */
    public static void showSystemDialog(Context context, String title, String message,
                                        DialogInterface.OnClickListener positive,
                                        DialogInterface.OnClickListener negative, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positive)
                .setNegativeButton(android.R.string.cancel, negative)
                .setCancelable(cancelable)
                .show();
    }

    /** Whether the app holds a database of that name. */
    public static boolean checkDBExists(String name) {
        Context context = ContextProvider.getContext();
        return context != null && context.getDatabasePath(name).exists();
    }

    /** Deletes the app's database of that name. */
    public static void clearDBFile(String name) {
        Context context = ContextProvider.getContext();
        if (context != null) {
            context.deleteDatabase(name);
        }
    }

    /** Keeps the (serializable) object under the key in the app's files. */
    public static void saveObj(String key, Object obj) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(objFile(key)));
            out.writeObject(obj);
        } catch (IOException e) {
            MXLog.e("WBSysUtils", e);
        } finally {
            closeQuietly(out);
        }
    }

    /** The object kept under the key, or null when there is none or it cannot be read. */
    public static Object readObj(String key) {
        File file = objFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            MXLog.e("WBSysUtils", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static void deleteObj(String key) {
        objFile(key).delete();
    }

    private static File objFile(String key) {
        return new File(ContextProvider.getContext().getFilesDir(), "obj_" + key);
    }

    /** The device's identifier: a digest of the device id (ANDROID_ID) and the app's package. */
    public static String getUniqueIdentifier(Context context) {
        String deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5(deviceID + context.getPackageName());
    }

    /** The identifier for a device that gives no device id: a digest of the app's package. */
    public static String getUniqueIdentifierWithoutDeviceID(Context context) {
        return md5(context.getPackageName());
    }

    /**
     * The databases' key as the device keeps it; the first call keeps the device's identifier.
     */
    public static String getUniqueIdentifierByPre(Context context) {
        SharedPreferences preferences = devicePreferences(context);
        String key = preferences.getString(KEY_DB_IDENTIFIER, null);
        if (key == null) {
            key = getUniqueIdentifier(context);
            updateUniqueIdentifierByPre(context, key);
        }
        return key;
    }

    public static void updateUniqueIdentifierByPre(Context context, String key) {
        devicePreferences(context).edit().putString(KEY_DB_IDENTIFIER, key).commit();
    }

    /** The key of databases made before the identifier keyed them: a digest of the device id. */
    public static String getDBCipherKey(Context context) {
        return md5(String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
    }

    private static SharedPreferences devicePreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(DEVICE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Now, written in the given pattern (e.g. "MM-dd HH:mm"). */
    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** The navigation bar's height in portrait: the screen's real height less the usable one. */
    public static int getSoftButtonsBarSizePort(Activity activity) {
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /** The height of the navigation bar the device shows, 0 without one. */
    public static int getNavigationBarHeight(Context context) {
        return context instanceof Activity ? getSoftButtonsBarSizePort((Activity) context) : 0;
    }

    /** Lays the signed-in user's name over the view again and again, faintly, as a watermark. */
    public static void showWatermarkBackground(View view, float density) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        final String text = account == null ? "" : String.valueOf(account.getName());
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x22000000);
        paint.setTextSize(14 * density);
        final float step = 120 * density;
        view.setBackground(new ColorDrawable(0) {
            @Override
            public void draw(Canvas canvas) {
                for (float y = step / 2; y < getBounds().height(); y += step) {
                    for (float x = 0; x < getBounds().width(); x += step) {
                        canvas.drawText(text, x, y, paint);
                    }
                }
            }
        });
    }

    /** The most a file sent as an attachment may have: 50 MB. */
    private static final long MAX_ATTACHMENT_SIZE = 50L * 1024 * 1024;

    /** 0 when the file may be sent as an attachment, 1 when it is larger than 50 MB. */
    public static int checkAttachementSize(Context context, String path) {
        return new File(path).length() > MAX_ATTACHMENT_SIZE ? 1 : 0;
    }

    /** A size in bytes as people read it: "512B", "1.5K", "2.3M", "1.1G". */
    public static String getFileSize(double size) {
        String[] units = {"B", "K", "M", "G"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.US, "%.0f%s", size, units[unit])
                : String.format(Locale.US, "%.1f%s", size, units[unit]);
    }
}
