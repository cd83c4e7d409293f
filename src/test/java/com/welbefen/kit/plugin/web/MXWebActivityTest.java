/*
 * Tests the kit's web screen by starting it with MXWebActivity.loadUrl from a plain activity and
 * then acting as the page through CordovaPage. Each test gets its page through open(), which
 * passes the intent the caller recorded to AppTestCase.start and wraps the web screen that
 * results. The host runs no page script, so each test calls load() first, which stores the bridge
 * secret that exec and messages pass. It then repeats by hand the cordova.exec calls the page's
 * script would make, with the same arguments. Work that reaches the screen through the main looper
 * is checked only after that looper is idled.
 */
package com.welbefen.kit.plugin.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.view.WebviewBottomPopMenu;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

/**
 * The kit's web screen, opened with MXWebActivity.loadUrl on the kit server's pages as the app's
 * screens open it. MXWebActivity comes into the build with MXUIEngine (another issue); until then
 * these tests are skipped, and they name it by its class name so that they compile before.
 */
public class MXWebActivityTest extends AppTestCase {

    @Test
    public void loadUrlOpensTheServersPageAndShowsItsTitle() throws Exception {
        CordovaPage page = open(server.web.addPage("会议通知",
                "cordova.exec(null, null, 'MXWebUI', 'setWebViewTitle', [document.title]);"));
        // The screen loads exactly the address handed to loadUrl, which is the server root plus
        // the path addPage returned.
        assertEquals("http://127.0.0.1:18080/h5/pages/1.html", page.url());

        page.load();
        // The script's document.title is replayed here: page.title() takes the first <title> of
        // the served HTML and sends it as the single entry of a JSON array.
        page.exec("MXWebUI", "setWebViewTitle", "[\"" + page.title() + "\"]");
        assertEquals("会议通知", title(page).getText().toString());
    }

    @Test
    public void thePagesScriptSetsTheTitleBarsMenuHearsItsTapsAndClosesTheScreen() throws Exception {
        // The script registers a callback that calls closeWindow when the menu sends the key
        // 'done'. The test replays the outer call at 147 and the nested one at 159.
        CordovaPage page = open(server.web.addPage("审批",
                "cordova.exec(function (key) { if (key == 'done') cordova.exec(null, null, 'MXWebUI', 'closeWindow', []); },"
                        + " null, 'MXWebUI', 'customHeaderMenu', [[{key: 'done', icon: '', title: '完成'}]]);"));
        page.load();
        page.exec("MXWebUI", "customHeaderMenu", "[[{\"key\":\"done\",\"icon\":\"\",\"title\":\"完成\"}]]");
        // The web view's context is the web screen itself, which is how the test reaches its title
        // bar.
        Activity screen = (Activity) page.webView.getContext();
        LinearLayout menus = screen.findViewById(R.id.title_right_option_menus);
        // Runs the work queued on the main looper, so the header changes are in place before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, menus.getVisibility());
        // Once the page sets its own menu, the default "more" button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.title_right_more).getVisibility());
        TextView item = menus.getChildAt(0).findViewById(R.id.mx_web_header_option_item_text);
        assertEquals("完成", item.getText().toString());

        menus.getChildAt(0).performClick();
        // The tap goes back to the page as a message, which messages() polls the way cordova.js
        // does; the key 'done' appears in that text.
        assertTrue(page.messages().contains("done"));

        page.exec("MXWebUI", "closeWindow", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sharingFromTheMenuTellsThatTheShareFailed() throws Exception {
        CordovaPage page = open(server.web.addPage("通知", ""));
        page.load();
        Activity screen = (Activity) page.webView.getContext();
        // No menu was set, so the "more" button stays and opens the share sheet.
        screen.findViewById(R.id.title_right_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // The share is expected to fail here, and the screen reports this in a toast.
        click((ViewGroup) sheet.getContentView(), "微信好友");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享失败了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePageOpensTheZoomPanelBeforeTheMenuWasEverOpened() throws Exception {
        CordovaPage page = open(server.web.addPage("通知", ""));
        page.load();
        // The page opens the zoom panel without the menu ever being opened; the popup must still
        // be a WebviewBottomPopMenu and must be showing.
        page.exec("MXWebUI", "showZoomPanel", "[]");
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel instanceof WebviewBottomPopMenu && panel.isShowing());
    }

    /** MXWebActivity.loadUrl(context, url) from a screen, and the web screen it starts. */
    private CordovaPage open(String path) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MXWebActivity.loadUrl(caller, "http://127.0.0.1:18080" + path);
        return new CordovaPage(start(shadowOf(caller).getNextStartedActivity()));
    }


    private static TextView title(CordovaPage page) {
        // The title bar's text view on the web screen that holds the page.
        return ((Activity) page.webView.getContext()).findViewById(R.id.title_name);
    }

    /**
     * Only direct children are searched, and the first TextView whose text matches is clicked. If
     * none matches, an AssertionError naming the text fails the test.
     */
    private static void click(ViewGroup items, String text) {
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && text.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }
}
