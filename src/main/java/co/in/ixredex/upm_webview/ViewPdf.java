/*
 * Downloads a PDF from the URL in the fileUrl extra and shows it one page at a time, with pinch
 * zoom and drag. streamPdfFromUrl fetches the file on a worker thread, sending the Token extra as
 * a bearer token when one is given. It copies the body to a cache file and posts the resulting
 * descriptor back to the main thread. There openPdfFile builds the PdfRenderer, and showPage
 * renders a page into a bitmap fitted to the ImageView. showPage, the scale listener and
 * handleTouch all write one shared matrix, and each gesture step passes through checkMatrixBounds.
 */
package co.in.ixredex.upm_webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewPdf extends AppCompatActivity {
    private ImageView pdfImageView;
    private TextView btnPrevious,btnNext, heading;
    private ImageView backButton;
    private PdfRenderer pdfRenderer;
    /**
     * PdfRenderer allows only one open page at a time, so showPage closes this page before opening
     * the next, and onDestroy closes it before the renderer.
     */
    private PdfRenderer.Page currentPage;
    private int currentPageIndex = 0;
    private int totalPages;
    private String fileUrl; // URL of the PDF file
    /**
     * Image matrix shared by paging, zoom and pan; each writer hands it to the ImageView after
     * changing it.
     */
    private Matrix matrix = new Matrix();
    private float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleGestureDetector;
    private float lastX, lastY;
    private boolean isDragging = false;
    /**
     * Zoom relative to the fitted page. It is kept between MIN_ZOOM and MAX_ZOOM and reset to 1
     * whenever a page is shown.
     */
    private float scaleFactor = 1.0f;
    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 5.0f;
    private FrameLayout loadingLayout;
    private boolean isLoading = false;
    /**
     * Set by a first back press during loading and cleared one second later.
     */
    private boolean backPressedOnce = false;
    private String authToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pdf);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Intent intent = getIntent();
        fileUrl = intent.getStringExtra("fileUrl");
        authToken = intent.getStringExtra("Token");
        pdfImageView = findViewById(R.id.pdfImageView);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        backButton=findViewById(R.id.backButton);
        heading = findViewById(R.id.heading);
        heading.setText("View PDF");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both buttons go through showPage's range check, so before a document loads, while
        // totalPages is still 0, a click does nothing.
        btnPrevious.setOnClickListener(v -> showPage(currentPageIndex - 1));
        btnNext.setOnClickListener(v -> showPage(currentPageIndex + 1));
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
        loadingLayout = findViewById(R.id.loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        isLoading = true;
        // The overlay and isLoading are set before the download is queued, so the back-press guard
        // holds from the very start.
        pdfImageView.post(() -> streamPdfFromUrl(fileUrl));
        pdfImageView.setOnTouchListener((v, event) -> {
            // Every event goes to the scale detector first and then to handleTouch, so during a
            // pinch both change the shared matrix. Returning true keeps the whole gesture for this
            // view.
            scaleGestureDetector.onTouchEvent(event);
            handleTouch(event);
            return true;
        });
    }

    @Override
    public void onBackPressed() {
        // While loading, the first back press only warns and a second press within 1000 ms leaves.
        // For example, presses 400 ms apart exit, but presses 1.5 s apart each show the toast
        // again.
        if (isLoading) {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            Toast.makeText(this, "Loading in progress, please wait.", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(() -> backPressedOnce = false, 1000);
        } else {
            super.onBackPressed();
        }
    }

    private void setTouchEnabled(boolean enabled) {
        // A disabled view does not call its touch listener, so pinch and drag stay off while a
        // download is in progress.
        pdfImageView.setEnabled(enabled);
    }

    // Function to stream and display PDF from URL
    private void streamPdfFromUrl(String urlString) {
        setTouchEnabled(false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        Log.i("fileurl",urlString);
        executor.execute(() -> {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                // Create connection to stream PDF from the URL
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // The bearer header is sent only for a non-empty token, and only when the URL
                // lacks the excluded host fragment; otherwise the request goes without
                // Authorization.
                if(authToken!=null && !authToken.isEmpty()){
                    if(!urlString.contains("blob.core.windows")){
                        connection.setRequestProperty("Authorization", "Bearer " + authToken);
                    }
                }
                connection.connect();

                // Any status other than 200 is rethrown as an IOException, so it takes the same
                // failure path as a network error.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    // Convert the input stream to a ParcelFileDescriptor using a temporary file
                    ParcelFileDescriptor fileDescriptor = createParcelFileDescriptorFromInputStream(inputStream);
                    if (fileDescriptor != null) {
                        handler.post(() -> {
                            if (isDestroyed()) {
                                // The screen was left while loading: nothing is shown, so the
                                // descriptor is closed here rather than by onDestroy.
                                closeQuietly(fileDescriptor);
                                return;
                            }
                            // If the body is not a readable PDF, openPdfFile shows its own toast;
                            // the overlay is still hidden and touch is re-enabled.
                            openPdfFile(fileDescriptor); // Open PDF after fully reading
                            loadingLayout.setVisibility(View.GONE);
                            isLoading = false;
                            setTouchEnabled(true); // Re-enable touch
                        });
                    }
                } else {
                    throw new IOException("Failed to connect, HTTP code: " + connection.getResponseCode());
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Views may only be touched on the main thread, so the failure handling is posted
                // there.
                handler.post(() -> {
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(ViewPdf.this, "Failed loading PDF", Toast.LENGTH_SHORT).show();
                    isLoading = false;
                    setTouchEnabled(true); // Re-enable touch
                });
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
        // The worker thread ends once the download above has run.
        executor.shutdown();
    }

    /**
     * Copies the whole stream into a uniquely named cache file. PdfRenderer needs a seekable file
     * descriptor, not a stream. The file's name is deleted once it is opened, or once the copy
     * fails; an open descriptor still reads its data.
     */
    private ParcelFileDescriptor createParcelFileDescriptorFromInputStream(InputStream inputStream) throws IOException {
        // createTempFile picks a unique name in the cache directory, so overlapping downloads
        // never share a file.
        File tempFile = File.createTempFile("temp_pdf", ".pdf", getCacheDir()); // Create a temporary file
        try (FileOutputStream outputStream = new FileOutputStream(tempFile)) { // Closed even if a read fails
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead); // Write InputStream data to the temporary file
            }
            // Closing here flushes every byte to disk before the descriptor is opened for
            // PdfRenderer.
            outputStream.close(); // Close output stream after writing
            inputStream.close(); // Close the InputStream after reading it

            return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY); // Open the file in read-only mode
        } finally {
            tempFile.delete();
        }
    }

    /**
     * On success PdfRenderer takes ownership of the descriptor and closes it when the renderer is
     * closed in onDestroy; only on failure is the descriptor closed here. totalPages must be set
     * before showPage(0), whose range check reads it.
     */
    private void openPdfFile(ParcelFileDescriptor fileDescriptor) {
        try {
            pdfRenderer = new PdfRenderer(fileDescriptor);
            totalPages = pdfRenderer.getPageCount();
            showPage(0); // Display the first page
        } catch (IOException e) {
            e.printStackTrace();
            // A body that is not a PDF gets the same message as a failed download.
            Toast.makeText(this, "Failed loading PDF", Toast.LENGTH_SHORT).show();
            closeQuietly(fileDescriptor);
        }
    }

    private void closeQuietly(ParcelFileDescriptor fileDescriptor) {
        try {
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showPage(int index) {
        if (index < 0 || index >= totalPages) return;

        if (currentPage != null) {
            currentPage.close();
        }

        currentPage = pdfRenderer.openPage(index);
        int imageViewWidth = pdfImageView.getWidth();
        int imageViewHeight = pdfImageView.getHeight();
        float pageWidth = currentPage.getWidth();
        float pageHeight = currentPage.getHeight();
        // Fits the page inside the view while keeping its aspect ratio. For a 1080 by 1920 view
        // and a 612 by 792 page, the ratios are 1.765 and 2.424, so the scale is 1.765 and the
        // bitmap is 1080 by 1397.
        float scale = Math.min(imageViewWidth / pageWidth, imageViewHeight / pageHeight);
        int scaledWidth = (int) (pageWidth * scale);
        int scaledHeight = (int) (pageHeight * scale);
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfImageView.setImageBitmap(bitmap);
        // centerImage sets an image matrix from the new bitmap, which the shared matrix set just
        // below then replaces. That shared matrix holds only a centring offset, since the bitmap
        // is already fitted; in the example above dx is 0 and dy is 261.5.
        centerImage();
        matrix.reset();
        float dx = (imageViewWidth - bitmap.getWidth()) / 2.0f;
        float dy = (imageViewHeight - bitmap.getHeight()) / 2.0f;
        matrix.postTranslate(dx, dy);
        pdfImageView.setImageMatrix(matrix);

        currentPageIndex = index;
        btnPrevious.setEnabled(currentPageIndex > 0);
        btnNext.setEnabled(currentPageIndex < totalPages - 1);
        scaleFactor = 1.0f;
    }

    /**
     * Computes the same fit scale as showPage from the drawable's intrinsic size and centres the
     * result; it returns early when no image is set.
     */
    private void centerImage() {
        if (pdfImageView.getDrawable() == null) return;
        Matrix matrix = new Matrix();
        float viewWidth = pdfImageView.getWidth();
        float viewHeight = pdfImageView.getHeight();
        float imageWidth = pdfImageView.getDrawable().getIntrinsicWidth();
        float imageHeight = pdfImageView.getDrawable().getIntrinsicHeight();
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        matrix.setScale(scale, scale);
        float dx = (viewWidth - (imageWidth * scale)) / 2;
        float dy = (viewHeight - (imageHeight * scale)) / 2;
        matrix.postTranslate(dx, dy);
        pdfImageView.setImageMatrix(matrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Detector factors are relative and multiply up before clamping. For example, 1.3 then
            // 4.5 gives 5.85, held at 5.0, and pinching 1.2 by 0.5 gives 0.6, held at 1.0.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));
            // setScale replaces the whole matrix, dropping any pan and the centring offset, and
            // scales about the fingers' focus point. checkMatrixBounds then puts the page back in
            // bounds or centres it.
            matrix.setScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            checkMatrixBounds();
            pdfImageView.setImageMatrix(matrix);
            pdfImageView.invalidate();
            return true;
        }
    }

    private void handleTouch(MotionEvent event) {
        // Only the first pointer's coordinates are read, and extra pointers going down or up are
        // not handled, so a pinch also pans by the first finger's movement.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                isDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    float x = event.getX();
                    float y = event.getY();
                    float dx = x - lastX;
                    float dy = y - lastY;
                    // postTranslate adds to the current transform, so zoom is kept while panning.
                    // Each step is measured from the previous event, not from the touch-down
                    // point.
                    matrix.postTranslate(dx, dy);
                    checkMatrixBounds();
                    pdfImageView.setImageMatrix(matrix);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                checkMatrixBounds();
                pdfImageView.setImageMatrix(matrix);
                break;
        }
    }

    /**
     * Maps the drawable's rectangle through the matrix and shifts it on each axis: a side smaller
     * than the view is centred, otherwise a gap at either edge is closed. With a view 1080 wide
     * and a page zoomed to 2160 with its left at 100, dx is -100; with its left at -1260 its right
     * is 900, so dx is 180.
     */
    private void checkMatrixBounds() {
        // Nothing to bound while no page has been rendered
        if (pdfImageView.getDrawable() == null) return;
        float dx = 0;
        float dy = 0;
        RectF mapRect = new RectF(0, 0, pdfImageView.getDrawable().getIntrinsicWidth(), pdfImageView.getDrawable().getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, pdfImageView.getWidth(), pdfImageView.getHeight());
        matrix.mapRect(mapRect);
        if (mapRect.width() < viewRect.width()) {
            dx = (viewRect.width() - mapRect.width()) / 2 - mapRect.left;
        } else if (mapRect.left > 0) {
            dx = -mapRect.left;
        } else if (mapRect.right < viewRect.width()) {
            dx = viewRect.width() - mapRect.right;
        }
        if (mapRect.height() < viewRect.height()) {
            // A fitted page 1397 tall in a 1920 view with its top at 0 moves down by 261.5,
            // restoring the centring that setScale dropped.
            dy = (viewRect.height() - mapRect.height()) / 2 - mapRect.top;
        } else if (mapRect.top > 0) {
            dy = -mapRect.top;
        } else if (mapRect.bottom < viewRect.height()) {
            dy = viewRect.height() - mapRect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDestroy() {
        // The open page is closed before the renderer, which also closes the descriptor it owns. A
        // download still running is not stopped; when it arrives, the isDestroyed check closes its
        // descriptor instead.
        super.onDestroy();
        if (currentPage != null) {
            currentPage.close();
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
    }
}
