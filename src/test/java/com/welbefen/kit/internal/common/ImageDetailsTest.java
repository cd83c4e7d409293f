/*
 * Opens the image viewer by class name with a list of ImageUrl extras pointing at pictures put on
 * the test server, then waits for pages to render under native graphics. The pictures are built in
 * memory and encoded to PNG: a two-colour plain image and a QR code for a fixed text. Saved files
 * can then be compared byte for byte with what was served. The tests cover saving the current page
 * to the album folder from the kit configuration, saving while a download is held midway, a failed
 * save when the album path is a file, and reading the QR code from the long-press menu.
 */
package com.welbefen.kit.internal.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.ImageUrl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestCase;

/**
 * The image viewer, opened as the photo picker opens it, on pictures the kit server serves.
 *
 * ImageDetailsActivity itself comes into the build with the classes it calls that later issues
 * bring (MXUIEngine's chat manager, DBStoreHelper, ConversationMessage, ConversationSelecterActivity,
 * MXWebActivity); until then this test is skipped. It names the screen by its class name so that it
 * compiles before.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDetailsTest extends AppTestCase {
    /**
     * The viewer is named by string and started with setClassName rather than a class literal.
     */
    private static final String VIEWER = "com.welbefen.kit.internal.common.ImageDetailsActivity";
    private static final String QR_TEXT = "会议室 A-301";

    @After
    public void forgetGlide() {
        // Glide keeps one instance for the whole process; tearing it down stops loads and caches
        // from carrying into the next test.
        Glide.tearDown();
    }

    @Test
    public void pagesThroughServedPicturesSavesOneAndReadsItsQrCode() throws Exception {
        byte[] qrCode = png(qrPicture(QR_TEXT));
        // Page 0 is the plain picture and page 1 is the QR code.
        Activity viewer = viewerOf(png(plainPicture()), qrCode);

        final ViewPager pager = viewer.findViewById(R.id.view_pager);
        waitUntil(showsPicture(pager, 0));
        // Turning to page 1 makes it the current page, so the save button acts on the QR picture.
        pager.setCurrentItem(1);
        waitUntil(showsPicture(pager, 1));

        // Saving puts the served picture in the album.
        viewer.findViewById(R.id.save_img_iv).performClick();
        // Matching the served bytes shows the file was saved as downloaded, not re-encoded from
        // the drawable.
        assertArrayEquals(qrCode, savedPicture());

        // A long press offers to read the QR code in the picture; its text (no address) is shown.
        photoView(pager, 1).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("识别图中二维码", dialog.getListView().getAdapter().getItem(0).toString());
        // Picking the item decodes the code and starts a result screen with the text under
        // "result".
        shadowOf(dialog).clickOnItem(0);
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(QR_TEXT, next.getStringExtra("result"));
        Activity result = start(next);
        assertEquals(QR_TEXT, ((TextView) result.findViewById(R.id.qr_result_text)).getText().toString());
    }

    @Test
    public void savingAPictureThatIsStillLoadingSavesItOnceItIsServed() throws Exception {
        byte[] photo = png(plainPicture());
        byte[] qrCode = png(qrPicture(QR_TEXT));
        // Three pages, so page 2 lies beyond the pager's default one-page preload while page 0 is
        // current.
        Activity viewer = viewerOf(photo, photo, qrCode);
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        waitUntil(showsPicture(pager, 0));
        waitUntil(showsPicture(pager, 1));

        // holdNextHalfway stalls the next served file partway until release, so the click lands
        // while page 2 is still loading.
        server.files.holdNextHalfway();
        pager.setCurrentItem(2);
        viewer.findViewById(R.id.save_img_iv).performClick();
        server.files.release();
        // The save still ends with the QR bytes, so it waited for the download to finish instead
        // of saving part of it.
        assertArrayEquals(qrCode, savedPicture());
    }

    @Test
    public void aPictureTheAlbumCannotTakeIsReportedAsNotSaved() throws Exception {
        Activity viewer = viewerOf(png(plainPicture()));
        waitUntil(showsPicture((ViewPager) viewer.findViewById(R.id.view_pager), 0));

        // A file stands where the album should be, so nothing can be written into it.
        File album = new File(MXKit.getInstance().getKitConfiguration().getCameraroot());
        // delete followed by createNewFile swaps the folder for an empty file; delete works here
        // only because the folder is empty.
        album.delete();
        album.createNewFile();
        viewer.findViewById(R.id.save_img_iv).performClick();
        // The save runs away from the click, so the failure toast is polled for.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "图片保存失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Signs alice in and opens the viewer, as the photo picker does, on these served pictures. */
    private Activity viewerOf(byte[]... pictures) throws Exception {
        signInToKit("alice", "secret");
        // Each picture gets its own name (picture0.png, picture1.png and so on), and the path the
        // server returns is used as both thumbnail and full-size URL.
        ArrayList<ImageUrl> images = new ArrayList<ImageUrl>();
        for (int i = 0; i < pictures.length; i++) {
            images.add(image(server.files.put("picture" + i + ".png", "image/png", pictures[i])));
        }
        Intent intent = new Intent().setClassName(app, VIEWER);
        intent.putExtra("image_urls", images);
        // Position 0 opens the viewer on the first picture.
        intent.putExtra("image_position", 0);
        return start(intent);
    }

    /** Waits until the album holds one picture, saved as the toast says, and gives its bytes. */
    private byte[] savedPicture() throws Exception {
        final File album = new File(MXKit.getInstance().getKitConfiguration().getCameraroot());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one file is required along with the success toast, so a second saved
                // file would not pass.
                return album.listFiles().length == 1 && "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return Files.readAllBytes(album.listFiles()[0].toPath());
    }

    private static ImageUrl image(String path) {
        ImageUrl image = new ImageUrl();
        image.setThumbnailUrl(path);
        image.setNormalUrl(path);
        return image;
    }

    private static ImageView photoView(ViewPager pager, int page) {
        // A page's frame is found by an id equal to its index, with the image view as the frame's
        // first child; the result is null until that page exists.
        ViewGroup frame = pager.findViewById(page);
        return frame == null ? null : (ImageView) frame.getChildAt(0);
    }

    private static Callable<Boolean> showsPicture(final ViewPager pager, final int page) {
        return new Callable<Boolean>() {
            public Boolean call() {
                ImageView view = photoView(pager, page);
                // Having a drawable is taken to mean the picture is shown.
                return view != null && view.getDrawable() != null;
            }
        };
    }

    private static BufferedImage plainPicture() {
        // 160 by 120, one colour on the left half and another on the right, so there is no QR code
        // to read in it.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 120; y++) {
                image.setRGB(x, y, x < 80 ? 0x3366CC : 0xFFCC00);
            }
        }
        return image;
    }

    private static BufferedImage qrPicture(String text) throws Exception {
        // The text is encoded as UTF-8 so its non-ASCII characters survive, into a 240 by 240
        // matrix.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set modules become black pixels and the rest become white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the modules read back exactly and the bytes stay stable to compare.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
