/*
 * Drives ViewPdf along the path the portal screen uses. A WebViewActivity is built, its download
 * listener is fired with a PDF URL, and the intent it starts, with a "Token" extra added, opens
 * ViewPdf. PortalStub serves a three-page PDF made with PDFBox and asks for the bearer token. The
 * tests cover fitting the first page, a refused download, the page buttons at both ends, pinch
 * zoom limits, dragging, and back presses.
 */
package co.in.ixredex.upm_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class ViewPdfTest {
    /**
     * The stub answers 401 to any file request that lacks "Authorization: Bearer " followed by
     * this value.
     */
    private static final String TOKEN = "t0ken";
    private static HttpsServer portal;
    private static String base;

    @BeforeClass
    public static void startPortal() throws Exception {
        Path folder = Files.createTempDirectory("portal");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                // A new PDPage has PDFBox's default US Letter media box, 612 by 792 points, which
                // the fitting test divides by.
                document.addPage(new PDPage());
            }
            document.save(folder.resolve("doc.pdf").toFile());
        }
        portal = PortalStub.start(0, folder, TOKEN);
        // The trailing slash lets a file name be appended directly.
        base = "https://127.0.0.1:" + portal.getAddress().getPort() + "/concierge/";
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop(0);
    }

    /** Starts ViewPdf as the portal screen does for a PDF download, with the token when one is given. */
    private static ViewPdf start(String file, String token) {
        WebViewActivity webView = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("portalURL", base)).setup().get();
        shadowOf(webView.ucmWebView).getDownloadListener().onDownloadStart(base + file, "", "", "application/pdf", 0);
        // With a null token the extra is still set and reads back as null, which is how the
        // no-token case is sent.
        Intent intent = shadowOf(webView).getNextStartedActivity().putExtra("Token", token);
        return Robolectric.buildActivity(ViewPdf.class, intent).setup().get();
    }

    /**
     * Waits until the loading layout is gone, for ten seconds at most; the toast record is cleared
     * so only this download's toast is read.
     */
    private static ViewPdf loaded(String file, String token) throws InterruptedException {
        ShadowToast.reset();
        ViewPdf pdf = start(file, token);
        Idle.until(() -> pdf.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        return pdf;
    }

    private static Drawable shown(ViewPdf pdf) {
        // Null means no page bitmap was set.
        return pdf.<ImageView>findViewById(R.id.pdfImageView).getDrawable();
    }

    private static float[] matrixValues(ImageView page) {
        // A 3x3 matrix flattened in row order; MSCALE_X is the x scale and MTRANS_X, MTRANS_Y the
        // translation.
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        return values;
    }

    /** Sends one touch event with a finger at each x, all at y 200. */
    private static void touch(View view, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the second finger has id 1 throughout.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // Down and event times are 0, with precisions of 1 and all meta, button, device, edge,
        // source and flag values 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers about x 160 move apart or together through the given spans. */
    private static void pinch(View view, float... spans) {
        touch(view, MotionEvent.ACTION_DOWN, 160 - spans[0] / 2);
        // The second finger goes down as pointer index 1, encoded above ACTION_POINTER_INDEX_SHIFT
        // in the action.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - spans[0] / 2, 160 + spans[0] / 2);
        // For spans 180, 220 and 300 the fingers sit at 70 and 250, then 50 and 270, then 10 and
        // 310.
        for (float span : spans) {
            touch(view, MotionEvent.ACTION_MOVE, 160 - span / 2, 160 + span / 2);
        }
        float last = spans[spans.length - 1];
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - last / 2, 160 + last / 2);
        touch(view, MotionEvent.ACTION_UP, 160 - last / 2);
    }

    @Test
    public void showsFirstPageFittedToTheView() throws Exception {
        ViewPdf pdf = loaded("doc.pdf", TOKEN);
        ImageView page = pdf.findViewById(R.id.pdfImageView);
        // Example: a 306 by 792 view gives min(0.5, 1) = 0.5, so a 306 by 396 bitmap is expected.
        float scale = Math.min(page.getWidth() / 612f, page.getHeight() / 792f);
        Drawable bitmap = page.getDrawable();
        assertEquals((int) (612 * scale), bitmap.getIntrinsicWidth());
        assertEquals((int) (792 * scale), bitmap.getIntrinsicHeight());
        // On the first of three pages only Next may be enabled.
        assertFalse(pdf.findViewById(R.id.btnPrevious).isEnabled());
        assertTrue(pdf.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void refusedDownloadShowsFailed() throws Exception {
        // No token, and a token that is not sent to a blob.core.windows address: the portal answers 401.
        for (String[] download : new String[][] {{"doc.pdf", null}, {"doc.pdf?blob.core.windows", TOKEN}}) {
            ViewPdf pdf = loaded(download[0], download[1]);
            assertEquals(download[0], "Failed loading PDF", ShadowToast.getTextOfLatestToast());
            // Message text names the case, so a failure shows which download went wrong.
            assertNull(shown(pdf));
        }
    }

    @Test
    public void previousAndNextStopAtTheEnds() throws Exception {
        ViewPdf pdf = loaded("doc.pdf", TOKEN);
        View previous = pdf.findViewById(R.id.btnPrevious);
        View next = pdf.findViewById(R.id.btnNext);
        next.performClick();
        assertTrue(previous.isEnabled());
        next.performClick();
        assertFalse(next.isEnabled());
        Drawable last = shown(pdf);
        next.performClick();
        // assertSame shows that Next on the last page leaves the same bitmap object in place.
        assertSame(last, shown(pdf));

        previous.performClick();
        previous.performClick();
        assertFalse(previous.isEnabled());
        assertTrue(next.isEnabled());
        Drawable first = shown(pdf);
        previous.performClick();
        assertSame(first, shown(pdf));
    }

    @Test
    public void zoomStaysWithinOneToFiveAndUnzoomedDragStaysCentred() throws Exception {
        ViewPdf pdf = loaded("doc.pdf", TOKEN);
        ImageView page = pdf.findViewById(R.id.pdfImageView);
        for (int i = 0; i < 8; i++) {
            // Each pinch widens the span from 180 to 300; eight of them would go far past 5 unless
            // the scale is held at 5.
            pinch(page, 180, 220, 300);
        }
        assertEquals(5f, matrixValues(page)[Matrix.MSCALE_X], 0.001f);
        for (int i = 0; i < 8; i++) {
            pinch(page, 300, 260, 180);
        }
        assertEquals(1f, matrixValues(page)[Matrix.MSCALE_X], 0.001f);

        // A one-finger drag of 50 pixels at scale 1 must leave the page where it was.
        touch(page, MotionEvent.ACTION_DOWN, 100);
        touch(page, MotionEvent.ACTION_MOVE, 150);
        touch(page, MotionEvent.ACTION_UP, 150);
        Drawable bitmap = page.getDrawable();
        float[] values = matrixValues(page);
        // Centred means the translation is half the free space; with a 306 by 792 view and a 306
        // by 396 bitmap, that is 0 and 198.
        assertEquals((page.getWidth() - bitmap.getIntrinsicWidth()) / 2f, values[Matrix.MTRANS_X], 0.001f);
        assertEquals((page.getHeight() - bitmap.getIntrinsicHeight()) / 2f, values[Matrix.MTRANS_Y], 0.001f);
    }

    @Test
    public void backWaitsWhileLoadingAndTopBarBackCloses() throws Exception {
        // start does not idle, so the PDF is still loading here.
        ViewPdf loading = start("doc.pdf", TOKEN);
        loading.onBackPressed();
        assertEquals("Loading in progress, please wait.", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isFinishing());
        // A second press, with no idling in between, is expected to finish the screen.
        loading.onBackPressed();
        assertTrue(loading.isFinishing());

        ViewPdf pdf = loaded("doc.pdf", TOKEN);
        pdf.findViewById(R.id.backButton).performClick();
        assertTrue(pdf.isFinishing());
    }
}
