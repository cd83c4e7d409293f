package com.garvanix.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.garvanix.office.activity.OfficeActivityNew;
import com.garvanix.office.activity.PdfActivity;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.activity.YuYueActivity;
import com.garvanix.office.common.Config;
import com.github.barteksc.pdfviewer.PDFView;
import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.LoadingActivity;
import com.welbefen.client.LoginActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import standin.AppTestCase;

public class LinkTest extends AppTestCase {

    @Test
    public void aPageLinkOpensThePageAfterSigningIn() throws Exception {
        // Signed out, the link goes first to the loading screen, which hands on to sign-in. The
        // page opens only after the tab screen starts.
        Intent login = next(start(link("url=/app/notice/view/1")), LoadingActivity.class);
        Intent tabs = signIn((LoginActivity) start(next(start(login), LoginActivity.class)), "alice", "secret");
        Intent page = next(start(tabs), WebViewActivity.class);
        // The link's relative path is expected to be joined to the configured server address.
        assertEquals(Config.getServer() + "/app/notice/view/1", page.getStringExtra("url"));
    }

    @Test
    public void anAppointmentLinkOpensTheAppointmentsSignedInOrAfterTheStart() throws Exception {
        // Not signed in: through the start and the sign-in, to read the appointment (pushType 2).
        Intent loading = next(start(link("leaderappointId=7&pushType=2")), LoadingActivity.class);
        Intent tabs = signIn((LoginActivity) start(next(start(loading), LoginActivity.class)), "alice", "secret");
        next(start(tabs), YuYueActivity.class);
        assertEquals("7", AppApplication.leaderappointId);
        // pushType 2 is expected to leave CLICK at 0, while pushType 1 below is expected to set it
        // to 1.
        assertEquals(0, AppApplication.CLICK);

        // Signed in to the office: straight there, to act on it.
        signInToOffice();
        // Once signed in to the office, the link's first screen is the appointments screen itself.
        next(start(link("leaderappointId=8&pushType=1")), YuYueActivity.class);
        assertEquals("8", AppApplication.leaderappointId);
        assertEquals(1, AppApplication.CLICK);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPdfLinkOpensThePdfAndShowsItsPages() throws Exception {
        // The test server serves the file, and the path it returns is joined to the server
        // address.
        String url = Config.getServer() + server.account.addFile("plan.pdf", pdf(2));
        Activity pdf = start(next(start(link("url=" + url)), PdfActivity.class));
        final PDFView view = (PDFView) pdf.findViewById(R.id.imPdfView);
        // The first page, red all over, shows at the top once rendered.
        final Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Redraws the view on every poll until that pixel turns red.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                view.draw(new Canvas(screen));
                return screen.getPixel(view.getWidth() / 2, 10) == Color.RED;
            }
        });
    }

    @Test
    public void aClickedPushOpensTheAppointmentItsContentNames() throws Exception {
        signInToKit("alice", "secret");
        // A clicked notification's message as the push service hands it on.
        MiPushMessage message = JSON.parseObject("{\"notified\": true, \"content\": \"leaderappointId=9&pushType=1\"}",
                MiPushMessage.class, Feature.SupportNonPublicField);
        // Setting the package limits the broadcast to this app's receivers. The idle that follows
        // delivers it.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
        // The office sign-in has not happened yet: the values go through the start as extras.
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // From the loading screen the chain goes to the tabs and then to the appointments.
        next(start(next(start(loading), ClientTabActivity.class)), YuYueActivity.class);
        assertEquals("9", AppApplication.leaderappointId);
        assertEquals(1, AppApplication.CLICK);
    }

    @Test
    public void theHomeShowsTheCategoriesAndARowListsItsTasks() throws Exception {
        // Each task goes to its own category, so each category is expected to count one.
        server.office.addTask("公文", "审批年度预算", "审批", "2026-12-01 09:00:00", "2026-12-20 18:00:00", "");
        server.office.addTask("办公", "采购申请", "审批", "2026-12-03 09:00:00", "2026-12-22 18:00:00", "");
        signInToOffice();
        OfficeActivityNew home = Robolectric.buildActivity(OfficeActivityNew.class).setup().get();
        final RecyclerView strip = (RecyclerView) home.findViewById(R.id.msg_automatic);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return strip.getAdapter().getItemCount() == 3;
            }
        });
        // Idling lays out the strip so view holders exist for the positions read below.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(1);
        assertEquals("办公", text(row.itemView, R.id.num_name));
        assertEquals("1", text(row.itemView, R.id.num_num));
        assertEquals("通知", text(strip.findViewHolderForAdapterPosition(2).itemView, R.id.num_name));

        row.itemView.performClick();
        final LinearLayout tasks = (LinearLayout) home.findViewById(R.id.renWuAutomatic);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tasks.getChildCount() == 1;
            }
        });
        // Only the clicked category's task is listed.
        assertEquals("采购申请", text(tasks.getChildAt(0), R.id.task_name));
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("garvanix://office?" + query));
    }

    /** The screen the activity started, checked to be of the given class. */
    private static Intent next(Activity activity, Class<?> screen) {
        // Takes and removes the next started intent. If there is none, the class check fails with
        // an exception.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A PDF of A4 pages, the first red all over. */
    private static byte[] pdf(int pages) throws Exception {
        PDDocument document = new PDDocument();
        for (int i = 0; i < pages; i++) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            PDPageContentStream content = new PDPageContentStream(document, page);
            // Sets the RGB fill: the first page gets (1, 0, 0), which is red, and every later page
            // gets (0, 0, 1), which is blue.
            content.setNonStrokingColor(i == 0 ? 1f : 0f, 0f, i == 0 ? 0f : 1f);
            // The rectangle covers the whole A4 page, so the colour fills it edge to edge.
            content.addRect(0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
            content.fill();
            content.close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Saving to memory gives the bytes that the test server then serves.
        document.save(out);
        document.close();
        return out.toByteArray();
    }
}
