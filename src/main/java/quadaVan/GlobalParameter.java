package quadaVan;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.garvanix.office.R;
import com.garvanix.office.servers.ClockServers;
import com.welbefen.client.AppApplication;
import com.welbefen.client.util.PreferenceUtils;
import com.welbefen.kit.utils.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.Paint;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Helpers shared by the attendance and assessment screens: toasts, the settings kept on the
 * device, the status bar, screen size, bitmaps and the texts of dates, names and phone numbers.
 */
public class GlobalParameter {

    /**
     * Attendance state letters (as sent by the clock screens) to their names. "Z" stands for a
     * record without a state.
     */
    public static final Map<String, String> kaoQinStates;

    static {
        Map<String, String> states = new HashMap<String, String>();
        states.put("A", "正常");      // clock-in on time, in the work area
        states.put("B", "正常");      // clock-out on time, in the work area
        states.put("C", "迟到");      // clock-in late, in the work area
        states.put("D", "早退");      // clock-out early, in the work area
        states.put("K", "外勤");      // clock-in on time, outside
        states.put("L", "外勤迟到");  // clock-in late, outside
        states.put("M", "外勤");      // clock-out on time, outside
        states.put("N", "外勤早退");  // clock-out early, outside
        states.put("Z", "缺卡");      // no state recorded
        kaoQinStates = Collections.unmodifiableMap(states);
    }

    /** The date-time form of the servers and of getCurrentTime. */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
    private static final Pattern LETTERS = Pattern.compile("[a-zA-Z]");
    /** A mainland mobile number: 11 digits starting with 13..19. */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** A period text "A-B" (or ~, 至, —) whose two ends start with a year and a dot. */
    private static final Pattern RANGE_SAME_YEAR = Pattern.compile("^(\\d{4}\\.)(.+?)([-~至—])\\1(.+)$");

    /** Shows a short toast; nothing for a missing context or an empty message. Any thread. */
    public static void showToast(Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** The settings file shared with the clock screens (packageName + "_ld"). */
    private static SharedPreferences localData(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_ld", Context.MODE_PRIVATE);
    }

    /**
     * Saves settings on the device, given as key, value pairs: saveLocalData(context, "UserName",
     * name, "isLogin", "1").
     */
    public static void saveLocalData(Context context, String... keyValues) {
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("saveLocalData takes key, value pairs");
        }
        SharedPreferences.Editor editor = localData(context).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        editor.commit();
    }

    /** A setting saved with saveLocalData, "" when there is none. */
    public static String getLocalData(Context context, String key) {
        Object value = localData(context).getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Dark (true) or light (false) status bar icons, so they stay readable on the screen's header
     * color.
     */
    public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Colors the status bar with the theme's colorPrimary, the color of the title bars. */
    public static void setStatusBarTemeColor(Activity activity) {
        int color;
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        } else {
            color = ContextCompat.getColor(activity, R.color.colorPrimary);
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Shows the view when it is hidden, hides it (GONE) when it is shown. */
    public static void onDisplaySettingButton(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * A drawable resource as a new bitmap the caller may recycle. Image files are decoded as
     * they are; other drawables (shapes, vectors) are drawn at their size (48 px when they have
     * none).
     */
    public static Bitmap readBitMap(Context context, int resId) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(resId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (RuntimeException e) {
            bitmap = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Bytes as gb2312 text; a cut-off last character comes out as U+FFFD. */
    public static String gbToString(byte[] bytes) {
        try {
            return new String(bytes, "gb2312");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /** count bytes of src from begin (fewer when src ends first). */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        int start = Math.max(0, Math.min(begin, src.length));
        int length = Math.max(0, Math.min(count, src.length - start));
        byte[] part = new byte[length];
        System.arraycopy(src, start, part, 0, length);
        return part;
    }

    /** True when the text holds a Chinese character. */
    public static boolean isContainChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /** True when the text holds a Latin letter. */
    public static boolean isContainLetters(String text) {
        return text != null && LETTERS.matcher(text).find();
    }

    /** True for a mainland mobile number (11 digits, 13..19 first), blanks around allowed. */
    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).format(new Date());
    }

    /** The year of a "yyyy-MM-dd ..." text (its leading digits), 0 when it has none. */
    public static int getYear(String time) {
        if (time == null) {
            return 0;
        }
        Matcher m = Pattern.compile("^\\s*(\\d{1,4})").matcher(time);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * The hours and minutes of a "date time" text: "2024-03-01 08:30:00" gives "08:30". A text
     * without a date part is read as the time itself.
     */
    public static String onlyHourMin(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String time = dateTime.trim();
        int space = time.lastIndexOf(' ');
        if (space >= 0) {
            time = time.substring(space + 1);
        }
        String[] parts = time.split(":");
        if (parts.length < 2) {
            return time;
        }
        return parts[0] + ":" + parts[1];
    }

    /**
     * The date of a "date time" text without its year: "2024-03-01 08:30:00" gives "03-01". A
     * date that is not year-month-day comes back without its time only.
     */
    public static String changeDateToShort(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String date = dateTime.trim();
        int space = date.indexOf(' ');
        if (space >= 0) {
            date = date.substring(0, space);
        }
        String[] parts = date.split("[-/.]");
        if (parts.length != 3) {
            return date;
        }
        return parts[1] + "-" + parts[2];
    }

    /**
     * Writes the dates of a period name with dots: "2024年3月1日", "2024-03-01" and "2024年3月"
     * give "2024.3.1", "2024.03.01" and "2024.3"; other text ("2024年第一季度") stays.
     */
    public static String replaceToDot(String text) {
        if (text == null) {
            return "";
        }
        String s = text;
        s = s.replaceAll("(\\d{4})\\s*年\\s*(\\d{1,2})\\s*月\\s*(\\d{1,2})\\s*[日号]?", "$1.$2.$3");
        s = s.replaceAll("(\\d{4})\\s*年\\s*(\\d{1,2})\\s*月", "$1.$2");
        s = s.replaceAll("(\\d{1,2})\\s*月\\s*(\\d{1,2})\\s*[日号]", "$1.$2");
        s = s.replaceAll("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?!\\d)", "$1.$2.$3");
        s = s.replaceAll("(\\d{4})[-/](\\d{1,2})(?!\\d)", "$1.$2");
        return s;
    }

    /**
     * Drops what replaceToDot leaves twice: repeated dots, dots at the ends or before a range
     * mark, and the year repeated at the end of a range ("2024.3.1-2024.3.31" gives
     * "2024.3.1-3.31").
     */
    public static String replaceDuplicate(String text) {
        if (text == null) {
            return "";
        }
        String s = text.replaceAll("\\.{2,}", ".");
        s = s.replaceAll("\\.(?=\\s*[-~至—])", "");
        s = s.replaceAll("^\\.+|\\.+$", "");
        Matcher m = RANGE_SAME_YEAR.matcher(s);
        if (m.matches()) {
            s = m.group(1) + m.group(2) + m.group(3) + m.group(4);
        }
        return s;
    }

    // ---- Attendance (the clock-in screens, their month calendar and statistics) ----

    /** The attendance server (setting clock_server), ending in "/"; request paths follow it. */
    public static String IP = ResourceUtil.getConfString(AppApplication.getInstance(), "clock_server");
    /** The kit's server (setting mx_server_host) with a "/" after it. */
    public static String IP00 = ResourceUtil.getConfString(AppApplication.getInstance(), "mx_server_host") + "/";

    /** Week day names by CustomDate.week (0 for Sunday), as in "星期" + weeks[week]. */
    public static final String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};

    /** The times of the calls isWithinLimits allowed, by its limit. */
    private static final Map<String, LinkedList<Long>> limitedCalls = new HashMap<String, LinkedList<Long>>();

    /** Whether the device has a connected network. */
    public static boolean checkNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The JSON object without the fields whose value is the given one: ("{\"a\":1,\"b\":-101}",
     * "-101") gives {"a":1}. The other fields keep their order.
     */
    public static String getJSONStringExceptValue(String json, String value) {
        JSONObject object = JSON.parseObject(json, Feature.OrderedField);
        Iterator<Map.Entry<String, Object>> it = object.entrySet().iterator();
        while (it.hasNext()) {
            if (value.equals(String.valueOf(it.next().getValue()))) {
                it.remove();
            }
        }
        return object.toJSONString();
    }

    /**
     * Counts a call of an action that may run times times in seconds seconds (the pair stands for
     * the action): true when this call keeps within that, false (and not counted) when it is one
     * too many.
     */
    public static synchronized boolean isWithinLimits(int seconds, int times) {
        String key = seconds + ":" + times;
        LinkedList<Long> calls = limitedCalls.get(key);
        if (calls == null) {
            calls = new LinkedList<Long>();
            limitedCalls.put(key, calls);
        }
        long now = SystemClock.elapsedRealtime();
        while (!calls.isEmpty() && now - calls.getFirst() >= seconds * 1000L) {
            calls.removeFirst();
        }
        if (calls.size() >= times) {
            return false;
        }
        calls.add(now);
        return true;
    }

    /** Today as "yyyyMMdd". */
    public static String getCurrentDateNumb() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    private static Date parseDateTime(String dateTime) throws ParseException {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.CHINA).parse(dateTime.trim());
    }

    /**
     * The seconds from time2 to time1 ("yyyy-MM-dd HH:mm:ss" each), negative when time1 is
     * earlier; Integer.MAX_VALUE when either is not such a time.
     */
    public static int getTimeDif(String time1, String time2) {
        try {
            return (int) ((parseDateTime(time1).getTime() - parseDateTime(time2).getTime()) / 1000);
        } catch (ParseException | NullPointerException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Whether time1 is later than time2 ("yyyy-MM-dd HH:mm:ss" each, an hour may have one digit);
     * false when either is not such a time.
     */
    public static boolean compareStrData(String time1, String time2) {
        try {
            return parseDateTime(time1).after(parseDateTime(time2));
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /** The date of a "date time" text: "2024-03-01 08:30:00" gives "2024-03-01". */
    public static String removeTime(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        String date = dateTime.trim();
        int space = date.indexOf(' ');
        return space < 0 ? date : date.substring(0, space);
    }

    /** The day of the month of a "yyyy-MM-dd ..." text, 0 when it has none. */
    public static int getDay(String dateTime) {
        String[] parts = removeTime(dateTime == null ? "" : dateTime).split("-");
        try {
            return parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Seconds of the day as "HH:mm:ss": 30600 gives "08:30:00". */
    public static String getStringTime(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** The seconds of the day of a time ("HH:mm:ss", with or without a date before it). */
    public static int getTimeNumb(String time) {
        String[] parts = time.trim().substring(time.trim().lastIndexOf(' ') + 1).split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    /** A number with at least two digits: 3 gives "03". */
    public static String getTwoIntStr(int number) {
        return String.format(Locale.CHINA, "%02d", number);
    }

    /**
     * Makes a list or grid inside a scroll view as tall as its rows: columns items a row, each row
     * followed by spacing pixels (a list's divider as well).
     */
    public static void setAbsLvHeightBasedOnChildren(AbsListView listView, int columns, int spacing) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = listView.getWidth() > 0 ? listView.getWidth() / columns : getScreenWidth(listView.getContext()) / columns;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i += columns) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight() + spacing;
            if (listView instanceof ListView) {
                height += ((ListView) listView).getDividerHeight();
            } else if (listView instanceof GridView) {
                height += ((GridView) listView).getVerticalSpacing();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * Sets an alarm at the time ("yyyy-MM-dd HH:mm:ss") that starts the attendance service
     * (ClockServers) for the user; the request code tells the alarms apart.
     */
    public static void setAlarm(Context context, String time, int requestCode, String loginName) {
        Date at;
        try {
            at = parseDateTime(time);
        } catch (ParseException e) {
            return;
        }
        Intent intent = new Intent(context, ClockServers.class).putExtra("loginName", loginName);
        PendingIntent operation = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTime(), operation);
    }

    /**
     * Posts a notification that opens intent, with the sound of soundUri when the user's
     * notifications sound (PreferenceUtils).
     */
    public static void sendNotifation(Context context, int id, String title, String content, Uri soundUri,
                                      Intent intent, String loginName, long when) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean sound = loginName != null && PreferenceUtils.isNotificationSound(context, loginName);
        String channelId = sound ? "clock" : "clock_silent";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, sound ? "考勤提醒" : "考勤提醒（静音）",
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (!sound) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
        }
        PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(when);
        if (sound) {
            builder.setSound(soundUri);
        }
        manager.notify(id, builder.build());
    }

    /** Asks for the location permissions when the app lacks them. */
    public static void checkLocPermissions(Activity activity) {
        if (activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 23);
        }
    }

    /**
     * The folder of the app's own pictures and local pages on the device's storage, ending with
     * '/': the app's external files folder.
     */
    public static String getAlbumPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The folder of pictures made for a while (signatures, smaller copies), ending with '/'. */
    public static String getTmpPicPath() {
        File dir = new File(getAlbumPath(AppApplication.getInstance()), "tmp");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Saves the bitmap under the name in getTmpPicPath(): PNG for a .png name, else JPEG at the quality. */
    public static void saveBitmap2file(Bitmap bitmap, String name, int quality) throws IOException {
        Bitmap.CompressFormat format = name.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = new FileOutputStream(new File(getTmpPicPath(), name));
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Could not save " + name);
            }
        } finally {
            out.close();
        }
    }

    /** A smaller JPEG copy of the picture at the quality, in getTmpPicPath(); its path. */
    public static String getSmallPicPath(String path, int quality) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException("Not a picture: " + path);
        }
        String name = System.currentTimeMillis() + "SMALL.jpg";
        saveBitmap2file(bitmap, name, quality);
        bitmap.recycle();
        return getTmpPicPath() + name;
    }

    /**
     * A copy of the bitmap with the text written over it in grey: across the picture, again and
     * again, when repeat is set, else once in its lower right corner.
     */
    public static Bitmap getMarkTextBitmap(Context context, Bitmap bitmap, String text, boolean repeat) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x55888888);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        float width = paint.measureText(text);
        if (repeat) {
            float step = paint.getTextSize() * 3;
            for (float y = step; y < marked.getHeight(); y += step) {
                for (float x = 0; x < marked.getWidth(); x += width + step) {
                    canvas.drawText(text, x, y, paint);
                }
            }
        } else {
            canvas.drawText(text, marked.getWidth() - width, marked.getHeight() - paint.descent(), paint);
        }
        return marked;
    }
}
