package co.in.ixredex.upm_webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Portal screen. It loads the "portalURL" extra that MainActivity hands on, and opens ViewPdf for
 * a PDF that the portal offers for download.
 */
public class WebViewActivity extends AppCompatActivity {

    WebView ucmWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ucmWebView = findViewById(R.id.ucmWebView);
        // The portal is a web app; the WebViewClient keeps its pages inside this WebView.
        ucmWebView.getSettings().setJavaScriptEnabled(true);
        ucmWebView.getSettings().setDomStorageEnabled(true);
        ucmWebView.setWebViewClient(new WebViewClient());
        ucmWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Either test is enough: a reply sent as application/octet-stream still opens the
            // viewer when the URL or Content-Disposition gives a name ending in .pdf. Other
            // downloads are dropped without notice.
            if ("application/pdf".equals(mimetype) || URLUtil.guessFileName(url, contentDisposition, null).endsWith(".pdf")) {
                Intent intent = new Intent(WebViewActivity.this, ViewPdf.class);
                // Only the address is handed on.
                intent.putExtra("fileUrl", url);
                startActivity(intent);
            }
        });
        ucmWebView.loadUrl(getIntent().getStringExtra("portalURL"));
    }
}
