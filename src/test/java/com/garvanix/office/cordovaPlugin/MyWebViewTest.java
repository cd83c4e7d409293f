/*
 * Drives the office web screen through Robolectric, starting from its plug-in test page. Each
 * plug-in test opens the page with open, runs one plug-in action through page.exec, and takes the
 * intent the web screen starts. It then runs that screen by clicking its views, and hands the
 * screen's result code and intent back with receiveResult, so the page's messages can be checked.
 * screen finds the hosting activity from the page's web view, and every result is delivered to
 * that activity. write and photo put files in external storage for the pickers, and draw fakes a
 * finger stroke. The signature test builds ECanvasActivity directly under native graphics, so the
 * saved picture's pixels can be read.
 */
package com.garvanix.office.cordovaPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvanix.office.MyWebActivity;
import com.garvanix.office.R;
import com.welbefen.kit.plugin.web.CordovaPage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AppTestCase;

/**
 * The office's web screen (MyWebActivity) on its page of plug-in calls (assets/test.html), and
 * what the page's MyWebView calls open: another web screen, the file picker, the signature
 * screen and the photo picker, whose results come back to the page's callback.
 * MyWebActivity and MyWebView come into the build with MXUIEngine, the pickers with
 * ConversationSelecterActivity (other issues); until then those tests are skipped, and they name
 * the screens by their class names so that they compile before.
 */
public class MyWebViewTest extends AppTestCase {
    /**
     * Every plug-in test loads this asset URL, and open asserts that the started screen got
     * exactly it.
     */
    private static final String PAGE = "file:///android_asset/test.html";

    @Test
    public void openNewWebOpensThePageInAnotherWebScreenWithoutItsTitleBar() throws Exception {
        // server.web.addPage returns a path, which is appended to the local host and port the test
        // server answers on.
        String url = "http://127.0.0.1:18080" + server.web.addPage("通知", "");
        // hideWebViewTitle is left out here, and the title bar ends up hidden; the next test sets
        // it to "0" and the bar stays.
        Activity next = openNewWeb(url, "\"hideOptionMenu\":false,\"hideToolbar\":true");
        assertEquals(MyWebActivity.class, next.getClass());
        // With the title bar hidden the new screen's URL gains ?mxLayout=0; with it shown, as in
        // the next test, the URL is unchanged.
        assertEquals(url + "?mxLayout=0", new CordovaPage(next).url());
        assertEquals(View.GONE, next.findViewById(R.id.webview_title).getVisibility());
    }

    @Test
    public void openNewWebWithTheTitleBarShownHidesTheToolbarAsAsked() throws Exception {
        String url = "http://127.0.0.1:18080" + server.web.addPage("通知", "");
        // Keeping the title bar does not stop hideToolbar from hiding the footer, which the last
        // assertion checks.
        Activity next = openNewWeb(url, "\"hideWebViewTitle\":\"0\",\"hideOptionMenu\":false,\"hideToolbar\":true");
        assertEquals(url, new CordovaPage(next).url());
        assertEquals(View.VISIBLE, next.findViewById(R.id.webview_title).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.webview_footer).getVisibility());
    }

    /** The web screen that the page's openNewWeb opens for the URL, with the call's other options. */
    private Activity openNewWeb(String url, String options) throws Exception {
        CordovaPage page = open(PAGE);
        // The arguments are a JSON array holding one object; options is spliced in as raw text, so
        // it must be comma-separated "key":value pairs without braces.
        page.exec("MyWebView", "openNewWeb", "[{\"newUrl\":\"" + url + "\"," + options + "}]");
        // getNextStartedActivity removes the intent from the shadow's queue, so each exec's screen
        // can be taken only once.
        return start(shadowOf(screen(page)).getNextStartedActivity());
    }

    @Test
    public void aHeaderMenuItemWithAnIconShowsTheIconInTheTitleBar() throws Exception {
        CordovaPage page = open(PAGE);
        // The menu is itself an array, hence the nested brackets inside the arguments array.
        page.exec("MXWebUI", "customHeaderMenu", "[[{\"key\":\"k\",\"icon\":\"mx_web_menu_icon\",\"title\":\"T\"}]]");
        // Running the main looper's pending work lets the plug-in's posted UI changes land before
        // the title bar is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout menus = screen(page).findViewById(R.id.title_right_option_menus);
        assertEquals(1, menus.getChildCount());
        assertEquals(View.VISIBLE, menus.getChildAt(0).findViewById(R.id.mx_web_header_option_item_icon).getVisibility());
    }

    @Test
    public void chooseFileHandsThePageTheFilesPickedOnTheDevice() throws Exception {
        CordovaPage page = open(PAGE);
        // The storage must be reported as mounted and the files must exist before chooseFile, so
        // that the picker can list them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        // The files hold only zero bytes; their sizes are nonzero so they are not empty.
        File minutes = write(new File(downloads, "minutes.docx"), 2048);
        File plan = write(new File(downloads, "plan.pdf"), 4096);
        // maximumFilesCount 2 allows both files to be picked in one go.
        page.exec("MyWebView", "chooseFile", "[{\"maximumFilesCount\":2}]");

        // The request intent is kept because receiveResult later needs it to pair the picker's
        // answer with this request.
        ShadowActivity.IntentForResult asked = shadowOf(screen(page)).getNextStartedActivityForResult();
        Activity picker = start(asked.intent);
        ((ViewGroup) picker.findViewById(R.id.file_pick_switcher)).getChildAt(1).performClick();
        // The list sits deep inside the content view, so find searches it depth-first.
        ListView files = find((ViewGroup) picker.findViewById(R.id.mx_file_pick_content), ListView.class);
        files.performItemClick(null, 0, 0);
        // Rows 0 and 1 are picked in that order, and the assertion below expects the paths in the
        // same order, minutes before plan.
        files.performItemClick(null, 1, 1);
        picker.findViewById(R.id.file_selected_size_btn).performClick();
        assertTrue(picker.isFinishing());

        // Replays the picker's result into the web screen, whose answer reaches the page's
        // callback and shows up in page.messages().
        shadowOf(screen(page)).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The messages escape slashes as \/, and this undoes that so the absolute paths match
        // literally.
        String messages = page.messages().replace("\\/", "/");
        assertTrue(messages, messages.contains("[\"" + minutes.getAbsolutePath() + "\",\"" + plan.getAbsolutePath() + "\"]"));
    }

    @Test
    public void choosePicPicksTwoPhotosPreviewsThemAndHandsThemToThePage() throws Exception {
        CordovaPage page = open(PAGE);
        // The photos are real JPEGs in the public camera directory, so the gallery can list and
        // decode them.
        File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        camera.mkdirs();
        File first = photo(new File(camera, "a.jpg"), Color.RED);
        File second = photo(new File(camera, "b.jpg"), Color.BLUE);
        page.exec("MyWebView", "choosePic", "[{\"maximumImagesCount\":9}]");

        ShadowActivity.IntentForResult asked = shadowOf(screen(page)).getNextStartedActivityForResult();
        Activity photoPicker = start(asked.intent);
        // Item 1 of the photo picker's choice dialog starts the gallery for a result, which is a
        // second, nested request.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult galleryAsked = shadowOf(photoPicker).getNextStartedActivityForResult();
        Activity gallery = start(galleryAsked.intent);
        GridView grid = gallery.findViewById(R.id.mx_gallery_grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);

        // The preview opens a viewer whose pager holds the selected photos, so a count of 2 proves
        // both grid clicks were kept.
        gallery.findViewById(R.id.mx_gallery_preview).performClick();
        Activity viewer = start(shadowOf(gallery).getNextStartedActivity());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer is closed before the gallery's done button is pressed.
        viewer.finish();

        gallery.findViewById(R.id.mx_gallery_done).performClick();
        // The gallery's result goes to the photo picker first, which then finishes on its own; the
        // test polls for that rather than assuming it is immediate.
        shadowOf(photoPicker).receiveResult(galleryAsked.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        final Activity picker = photoPicker;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        // Only after that is the photo picker's result handed to the web screen, pairing it with
        // the original request.
        shadowOf(screen(page)).receiveResult(asked.intent, shadowOf(photoPicker).getResultCode(), shadowOf(photoPicker).getResultIntent());
        String messages = page.messages();
        messages = messages.replace("\\/", "/");
        // Only the presence of both paths is checked, not their order.
        assertTrue(messages, messages.contains(second.getAbsolutePath()) && messages.contains(first.getAbsolutePath()));
    }

    /**
     * Native graphics are needed so that strokes are really drawn into the bitmap and the saved
     * PNG decodes to real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSignatureScreenHandsBackTheDrawnSignatureAsAPicture() throws Exception {
        // As MyWebView's getSignNamePic starts it.
        Intent intent = new Intent(app, ECanvasActivity.class).putExtra("QUALITY", 86);
        // setup() runs the screen through create, start and resume, so the pad is laid out and
        // takes touches.
        final Activity canvas = Robolectric.buildActivity(ECanvasActivity.class, intent).setup().get();
        View pad = canvas.findViewById(R.id.pennable_ly);
        // A stroke from (20,40) to (220,100), 200 wide and 60 tall, which the size check below
        // relies on.
        draw(pad, 20, 40, 220, 100);

        // The title bar's right button saves the drawing and finishes the screen, after which the
        // result is read.
        canvas.findViewById(R.id.title_right_button).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(canvas).getResultCode());
        // The saved picture's path comes back as the first entry of the MULTIPLEFILENAMES list.
        ArrayList<String> files = shadowOf(canvas).getResultIntent().getStringArrayListExtra("MULTIPLEFILENAMES");
        byte[] png = Files.readAllBytes(new File(files.get(0)).toPath());
        Bitmap signature = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The picture must be wider than 200 and taller than 60, that is larger than the stroke's
        // own extent; the message shows the actual size if it fails.
        assertTrue(signature.getWidth() + "x" + signature.getHeight(), signature.getWidth() > 200 && signature.getHeight() > 60);
        // A pixel near the top-right corner, away from the stroke, must stay white, while the
        // centre pixel must be inked black.
        assertEquals(Color.WHITE, signature.getPixel(signature.getWidth() - 2, 1));
        assertEquals(Color.BLACK, signature.getPixel(signature.getWidth() / 2, signature.getHeight() / 2));
    }

    /** MyWebActivity.loadUrl(context, url) from a screen, and the web screen it starts. */
    private static CordovaPage open(String url) throws Exception {
        // A plain Activity is the caller, because loadUrl needs a context to start the web screen
        // from.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MyWebActivity.loadUrl(caller, url);
        CordovaPage page = new CordovaPage(start(shadowOf(caller).getNextStartedActivity()));
        // The URL is checked before load(), so a URL changed on the way fails here.
        assertEquals(url, page.url());
        page.load();
        return page;
    }


    private static Activity screen(CordovaPage page) {
        // The web view's context is cast to Activity, so this assumes the view was created by its
        // hosting screen.
        return (Activity) page.webView.getContext();
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null when
     * none matches.
     */
    private static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }

    /**
     * Writes size zero bytes; the parent directory must already exist.
     */
    private static File write(File file, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    private static File photo(File file, int color) throws Exception {
        // A 64 by 48 bitmap of a single colour, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** A finger's stroke across the view. */
    private static void draw(View view, float fromX, float fromY, float toX, float toY) {
        // One down, ten moves 10 ms apart at each tenth of the way, then up at 120 ms; from
        // (20,40) to (220,100), move 5 lands at (120,70).
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
