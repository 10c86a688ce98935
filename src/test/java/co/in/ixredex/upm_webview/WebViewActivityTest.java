/*
 * Checks that WebViewActivity loads its "portalURL" extra into the WebView, starts nothing for a
 * non-PDF download, and starts ViewPdf with a "fileUrl" extra for a download whose file name ends
 * in ".pdf".
 */
package co.in.ixredex.upm_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsPortalAndHandsPdfDownloadsToViewer() {
        String portal = "https://sit.upmportal.example/concierge";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("portalURL", portal)).setup().get();
        // Robolectric's WebView only records the URL, so nothing is fetched from this host.
        assertEquals(portal, shadowOf(activity.ucmWebView).getLastLoadedUrl());

        DownloadListener downloads = shadowOf(activity.ucmWebView).getDownloadListener();
        ShadowActivity shadowActivity = shadowOf(activity);
        // Neither the MIME type nor the guessed name "notes.txt" marks a PDF, so no activity
        // starts.
        downloads.onDownloadStart(portal + "/notes.txt", "", "", "text/plain", 10);
        assertNull(shadowActivity.getNextStartedActivity());

        String file = portal + "/download?id=7";
        // The URL has no ".pdf" and the MIME type is generic; URLUtil.guessFileName takes
        // "report.pdf" from Content-Disposition, so the file-name rule applies.
        downloads.onDownloadStart(file, "", "attachment; filename=\"report.pdf\"", "application/octet-stream", 10);
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(ViewPdf.class.getName(), started.getComponent().getClassName());
        assertEquals(file, started.getStringExtra("fileUrl"));
    }
}
