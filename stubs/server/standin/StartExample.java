/*
 * Drives the app only through Robolectric: each hop resolves the intent's activity class through
 * the package manager, builds it through setup and visible, then idles the main looper; the loop
 * moves on only while the current screen has started another activity and is itself finishing.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): plays the host's part only. It starts the stand-in server (with one
 * user, alice / secret) and the push server (StandInBroker), launches the activity the manifest
 * names as launcher, follows it to the screen it opens and saves a screenshot of that screen to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start(context);
        server.addUser("alice", "secret", "Alice");
        StandInBroker broker = StandInBroker.start(context);
        server.push.setBroker(broker);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = open(launch);
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null && screen.isFinishing()) {
            screen = open(next);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        broker.stop();
        server.stop();
        System.out.println("Reached " + screen.getClass().getName() + "; screenshot: " + file.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
