package standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garvanix.office.R;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.util.MyUtil;
import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.LoginActivity;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.db.cipher.DBStoreHelper;
import com.welbefen.kit.internal.common.manager.ActivityManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.apache.cordova.CordovaActivityBase;
import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs a test against the stand-in server, which holds the user alice (password "secret").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new process starts with the office state empty; statics outlive a test here.
        AppApplication.IS_LOGIN = false;
        AppApplication.ROLE_LIST = "";
        AppApplication.CLICK = 0;
        AppApplication.leaderappointId = "";
        AppApplication.lOGIN_INFO = "";
        // The last tap is of no earlier process (this one's clock starts again).
        Field lastClickApp = MyUtil.class.getDeclaredField("lastClickApp");
        lastClickApp.setAccessible(true);
        lastClickApp.set(null, null);
        reset(ActivityManager.class, "instance");
        server = StandInServer.start(app);
        server.addUser("alice", "secret", "Alice");
    }

    @After
    public void stopServer() throws Exception {
        // The host's web views never finish a page, so Cordova's load timeout would show its error
        // in a later test: each web screen left open ends its web view, as closing it does.
        Field stacks = ActivityManager.class.getDeclaredField("mStackMap");
        stacks.setAccessible(true);
        Field appView = CordovaActivityBase.class.getDeclaredField("appView");
        appView.setAccessible(true);
        for (Stack<?> stack : ((Map<?, Stack<?>>) stacks.get(ActivityManager.getActivityManager())).values()) {
            for (Object screen : stack) {
                if (screen instanceof CordovaActivityBase && appView.get(screen) != null) {
                    ((CordovaWebView) appView.get(screen)).handleDestroy();
                }
            }
        }
        server.stop();
        // A process's databases end with it: closed here, a test's database helper left to the
        // collector can't close the next test's database when it is finalized.
        Field helper = DBStoreHelper.class.getDeclaredField("sStoreHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((DBStoreHelper) helper.get(null)).close();
        }
    }

    /** Sets the statics as a new process has them (a test here runs in the process of the one before). */
    protected static void reset(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == int.class ? (Object) 0 : null);
        }
    }

    /** Runs the main looper until the condition holds (the app's calls run on other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Whether every office call has answered (a screen may load twice as it starts). */
    protected static boolean officeCallsAnswered() throws Exception {
        Field client = MyOKHttp.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(MyOKHttp.getInstance(RuntimeEnvironment.getApplication())))
                .dispatcher().runningCallsCount() == 0;
    }

    /** A finger drags the view by dy (down when positive). */
    protected static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    /** The showing dialog, latest first, that holds the view (another screen's may show after it). */
    protected static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Starts the activity the intent names, as the system would. */
    protected static Activity start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher the manifest names, started the way the home screen starts it. */
    protected static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Signs the user in to the kit server the way the sign-in screen does. */
    protected static void signInToKit(String name, String password) throws Exception {
        final boolean[] done = new boolean[1];
        MXKit.getInstance().loginMXKit(RuntimeEnvironment.getApplication(), name, password,
                new MXKit.MXKitLoginListener() {
                    public void onSuccess() {
                        done[0] = true;
                    }

                    public void onSMSVerify() {
                    }

                    public void onFail(MXError error) {
                        throw new AssertionError(error.getMessage());
                    }
                });
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }

    /** Signs alice in to the kit and the office server, as the main screen does. */
    protected static void signInToOffice() throws Exception {
        signInToKit("alice", "secret");
        ClientTabActivity.checkLogin(RuntimeEnvironment.getApplication(), "alice");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.IS_LOGIN;
            }
        });
    }

    /** Signs in on the sign-in screen and returns the intent of the screen it opens (or null). */
    protected static Intent signIn(final LoginActivity login, String name, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_name)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing() || login.findViewById(R.id.login_button).isEnabled();
            }
        });
        return shadowOf(login).getNextStartedActivity();
    }
}
