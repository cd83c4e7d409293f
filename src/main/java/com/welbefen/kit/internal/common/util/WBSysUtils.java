package com.welbefen.kit.internal.common.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.assist.FileDownloadHelper;
import com.welbefen.kit.internal.common.assist.FileViewTool;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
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
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.circle.adapter.MessageAdapter;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.circle.PersonalCircleUI;
import java.util.List;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.im.ConversationActivity;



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

    /** Whether the kit's storage can be used (the kit is started and its stored state opens). */
    public static boolean dbReday() {
        Context context = ContextProvider.getContext();
        return context != null && MXPreferenceEngine.getInstance(context).isReday();
    }

    /**
     * Tells the app's screens to count the unseen messages again (their badges); reload is handed
     * on as the extra "isNeedReload".
     */
    public static void sendDispatchUnseen(Context context, boolean reload) {
        Intent intent = new Intent(MXConstants.BroadcastAction.MXKIT_REVOKE_DISPATCH_UNSEEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra("isNeedReload", reload);
        context.sendBroadcast(intent);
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

    /** Shows a message; centered puts it in the middle of the screen. */
    public static void toast(Context context, String message, int duration, boolean centered) {
        if (context == null || message == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, duration);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Downloads the file of a conversation's message into the kit's downloads (the notification
     * and the rows on screen show it coming; a listener that is a MyFileDownloadListener hears
     * the progress too). A file downloaded before is not fetched again: the listener hears
     * onDuplicate, and with openIfDownloaded the file opens.
     */
    public static void downloadConversationFile(final Context context, final ConversationMessage message, final boolean openIfDownloaded,
                                                final FileDownloadHelper.FileDownloadListener listener) {
        FileDownloadHelper helper = new FileDownloadHelper(context, message.getDownload_url(), null);
        helper.setFileDownloadListener(new FileDownloadHelper.MyFileDownloadListener() {
            @Override
            public void onProgress(int percent) {
                ConversationActivity.showDownloadProgress(message, percent);
                if (listener instanceof FileDownloadHelper.MyFileDownloadListener) {
                    ((FileDownloadHelper.MyFileDownloadListener) listener).onProgress(percent);
                }
            }

            @Override
            public void onComplete(File downloadedFile) {
                ConversationActivity.showDownloadProgress(message, 100);
                if (listener != null) {
                    listener.onComplete(downloadedFile);
                }
            }

            @Override
            public void onDuplicate(FilePO file, File downFile) {
                if (openIfDownloaded) {
                    new FileViewTool(context).show(downFile.getPath(), file.getContent_type(), context);
                }
                if (listener != null) {
                    listener.onDuplicate(file, downFile);
                }
            }
        });
        helper.checkAndDownload();
    }

    /** Offers to call a number of a text ({"name", "mobile"}) or to add it to the phone's contacts. */
    public static void addPhoneToContactOrDial(final Context context, final JSONObject person) {
        final String mobile = person.getString("mobile");
        String[] items = { context.getString(R.string.mx_phone_dial), context.getString(R.string.mx_phone_add_to_contacts) };
        new AlertDialog.Builder(context)
                .setTitle(mobile)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (which == 0) {
                            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                        } else {
                            intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, person.getString("name"));
                        }
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            MXLog.e("WBSysUtils", e);
                        }
                    }
                })
                .show();
    }

    /**
     * A copy of the picture at most 1280 pixels a side (JPEG) in the app's cache, to send; the
     * path itself when it is small enough or can't be read as a picture.
     */
    public static String prepareSmallBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        if (side <= 1280) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Integer.highestOneBit((int) Math.ceil(side / 1280.0) - 1) << 1;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File small = new File(ContextProvider.getContext().getCacheDir(), "small_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(small);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return small.getPath();
        } catch (IOException e) {
            MXLog.e("WBSysUtils", e);
            return path;
        } finally {
            closeQuietly(out);
        }
    }

    /** The largest file the kit sends, in MB (setting mx_upload_file_max_size, 50 when unset). */
    public static int uploadFileMaxSize() {
        return ResourceUtil.getConfInt(ContextProvider.getContext(), "mx_upload_file_max_size", 50);
    }

    /** 0 when the file may be sent, 1 when it is larger than uploadFileMaxSize(). */
    public static int checkAttachementSize(Context context, String path) {
        return new File(path).length() > uploadFileMaxSize() * 1024L * 1024L ? 1 : 0;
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

    /** Opens the person's circle (with the name and picture the kit holds for the person). */
    public static void viewPersonInfo(Context context, int personId) {
        Intent intent = new Intent(context, PersonalCircleUI.class);
        intent.putExtra("person_id", personId);
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, personId);
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (person != null) {
            intent.putExtra(PersonalCircleUI.USER_NAME, person.getName());
            intent.putExtra(PersonalCircleUI.AVATAR_URL, person.getAvatarUrlForDB());
        } else if (user != null && user.getCurrentIdentity() != null && user.getCurrentIdentity().getId() == personId) {
            intent.putExtra(PersonalCircleUI.USER_NAME, user.getCurrentIdentity().getName());
            intent.putExtra(PersonalCircleUI.AVATAR_URL, user.getCurrentIdentity().getAvatar_url());
            intent.putExtra(PersonalCircleUI.CIRCLE_BG_URL, user.getCurrentIdentity().getWorkcircle_background_url());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Applies what a circle screen opened with request code 0 (writing a message) sent back: its
     * new message (extra "message") joins the list, newest first, when it belongs to the group
     * shown (any group when groupId is 0 or less).
     */
    public static void messageChange(Context context, List<MessagePO> messages, MessageAdapter adapter,
                                     int requestCode, int resultCode, Intent data, int groupId) {
        if (requestCode != 0 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        MessagePO message = (MessagePO) data.getSerializableExtra("message");
        if (message == null || (groupId > 0 && message.getGroupPO() != null && message.getGroupPO().getId() != groupId)) {
            return;
        }
        messages.add(0, message);
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    /** Marks the conversation's messages read on the device; the callback (if any) gets the conversation. */
    public static void handleUnreadMessage(Context context, Conversation conversation, WBViewCallBack callBack) {
        if (conversation != null && conversation.getUnread_messages_count() > 0) {
            DBStoreHelper.getInstance(context).updateConversationUnread(conversation, 0);
            conversation.setUnread_messages_count(0);
            sendDispatchUnseen(context, false);
        }
        if (callBack != null) {
            callBack.success(conversation);
        }
    }

    /**
     * Downloads a kit file into the kit's downloads through the download manager (on a connection
     * other than Wi-Fi a large file asks first); needSaveDB records it as downloaded once it is here.
     */
    public static void downloadFile(Context context, FilePO file, boolean needSaveDB) {
        DownloaderManager.getInstance(context).startDownloadConfirm(file,
                MXKit.getInstance().getKitConfiguration().getDownloadFileRoot(), needSaveDB, null);
    }
}
