/*
 * Stand-in for PDFView of the AndroidPdfViewer library (com.github.barteksc.pdfviewer), which is
 * not served by any registry. Written from what the app's caller (PdfActivity) needs.
 *
 * A View that shows the pages of a PDF file, opened and rendered with Apache PDFBox (the
 * platform's android.graphics.pdf.PdfRenderer needs native code that this host lacks):
 * fromFile(file) or fromStream(stream) gives a Configurator; its load() opens the document on a
 * worker thread (a stream is first copied to a file in the cache folder), then the view lays the
 * pages out one below the other (side by side with swipeHorizontal(true)), fitted to the view's
 * width, and renders the visible pages to bitmaps on the worker thread. Dragging and flinging
 * scroll (enableSwipe), a double tap zooms in and out (enableDoubletap), defaultPage(n) opens at
 * page n, and a DefaultScrollHandle shows "page / count". Errors go to the OnErrorListener on the
 * main thread. The document is closed when the view leaves the window.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class PDFView extends View {

    private static final String TAG = "PDFView";
    /** Longest side of a rendered page bitmap; larger pages are drawn scaled up. */
    private static final int MAX_BITMAP_SIDE = 2048;
    private static final float ZOOMED_IN = 2.5f;

    // Settings from the Configurator (main thread).
    private boolean swipeHorizontal;
    private boolean enableSwipe = true;
    private boolean enableDoubletap = true;
    private boolean annotationRendering;
    private DefaultScrollHandle scrollHandle;
    private OnErrorListener onErrorListener;

    // Document as the main thread sees it.
    private volatile int generation;
    private int[] pageWidths = new int[0];
    private int[] pageHeights = new int[0];
    private boolean loaded;
    /** Shown in the middle while nothing is loaded: loading, or why the document cannot open. */
    private String status;
    private int pendingPage = -1;
    private final LruCache<Integer, Bitmap> bitmaps;
    private final Set<Integer> rendering = new HashSet<Integer>();
    private final Set<Integer> failed = new HashSet<Integer>();

    // Layout (main thread): page rectangles in content coordinates, and the scroll offsets.
    private RectF[] pageRects = new RectF[0];
    private float contentWidth;
    private float contentHeight;
    private float offsetX;
    private float offsetY;
    private float zoom = 1f;
    private final float spacing;

    // Worker thread and what only it touches.
    private HandlerThread workerThread;
    private Handler worker;
    private final Handler main = new Handler(Looper.getMainLooper());
    private PDDocument document;
    private PDFRenderer renderer;
    private File tempFile;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint blankPaint = new Paint();
    private final Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    private final GestureDetector gestures;
    private final OverScroller scroller;

    public PDFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = 8 * getResources().getDisplayMetrics().density;
        blankPaint.setColor(Color.WHITE);
        statusPaint.setColor(Color.DKGRAY);
        statusPaint.setTextSize(15 * getResources().getDisplayMetrics().density);
        statusPaint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureHandler());
        int cacheBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64L * 1024 * 1024);
        bitmaps = new LruCache<Integer, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Starts configuring the view to show the given PDF file. */
    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    /** Starts configuring the view to show the PDF read from the stream (read on load()). */
    public Configurator fromStream(InputStream stream) {
        return new Configurator(null, stream);
    }

    /** The 0-based page in the middle of the view. */
    public int getCurrentPage() {
        if (pageRects.length == 0) {
            return 0;
        }
        float middle = swipeHorizontal ? offsetX + getWidth() / 2f : offsetY + getHeight() / 2f;
        int page = 0;
        for (int i = 0; i < pageRects.length; i++) {
            float start = swipeHorizontal ? pageRects[i].left : pageRects[i].top;
            if (start - spacing / 2 <= middle) {
                page = i;
            }
        }
        return page;
    }

    /** Settings for one load, ended by load(). */
    public class Configurator {

        private final File file;
        private final InputStream stream;
        private boolean swipeHorizontal;
        private boolean enableSwipe = true;
        private boolean enableDoubletap = true;
        private boolean annotationRendering;
        private int defaultPage;
        private DefaultScrollHandle scrollHandle;
        private OnErrorListener onErrorListener;

        private Configurator(File file, InputStream stream) {
            this.file = file;
            this.stream = stream;
        }

        /** true: pages side by side, scrolled sideways; false: one below the other. */
        public Configurator swipeHorizontal(boolean horizontal) {
            this.swipeHorizontal = horizontal;
            return this;
        }

        /** Whether a double tap zooms in and out. */
        public Configurator enableDoubletap(boolean enable) {
            this.enableDoubletap = enable;
            return this;
        }

        /** Whether dragging and flinging scroll the pages. */
        public Configurator enableSwipe(boolean enable) {
            this.enableSwipe = enable;
            return this;
        }

        /** The 0-based page shown first. */
        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        /** Whether the pages' annotations (comments, form fields) are drawn. */
        public Configurator enableAnnotationRendering(boolean enable) {
            this.annotationRendering = enable;
            return this;
        }

        /** The page indicator drawn over the pages (null: none). */
        public Configurator scrollHandle(DefaultScrollHandle handle) {
            this.scrollHandle = handle;
            return this;
        }

        /** Called when the document cannot be opened or a page cannot be drawn. */
        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        /** Closes any document shown before and opens this one. */
        public void load() {
            PDFView.this.load(this);
        }
    }

    private void load(Configurator config) {
        recycle();
        swipeHorizontal = config.swipeHorizontal;
        enableSwipe = config.enableSwipe;
        enableDoubletap = config.enableDoubletap;
        annotationRendering = config.annotationRendering;
        scrollHandle = config.scrollHandle;
        onErrorListener = config.onErrorListener;
        pendingPage = Math.max(0, config.defaultPage);
        status = "正在加载...";
        final int gen = generation;
        final File file = config.file;
        final InputStream stream = config.stream;
        final File cacheDir = getContext().getCacheDir();
        ensureWorker();
        worker.post(new Runnable() {
            @Override
            public void run() {
                openOnWorker(gen, file, stream, cacheDir);
            }
        });
    }

    private void ensureWorker() {
        if (worker == null) {
            workerThread = new HandlerThread("PDFView-render");
            workerThread.start();
            worker = new Handler(workerThread.getLooper());
        }
    }

    /** Worker thread: opens the document and reads every page's size in points. */
    private void openOnWorker(final int gen, File file, InputStream stream, File cacheDir) {
        try {
            File source = file;
            if (source == null && stream != null) {
                tempFile = File.createTempFile("pdfview", ".pdf", cacheDir);
                copy(stream, tempFile);
                source = tempFile;
            }
            if (source == null) {
                throw new FileNotFoundException("no PDF file or stream was given");
            }
            document = PDDocument.load(source);
            renderer = new PDFRenderer(document);
            if (!annotationRendering) {
                renderer.setAnnotationsFilter(new AnnotationFilter() {
                    @Override
                    public boolean accept(PDAnnotation annotation) {
                        return false;
                    }
                });
            }
            int count = document.getNumberOfPages();
            final int[] widths = new int[count];
            final int[] heights = new int[count];
            for (int i = 0; i < count; i++) {
                // The page as shown: its crop box in points, turned by its rotation.
                PDPage page = document.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                widths[i] = Math.max(1, Math.round(turned ? box.getHeight() : box.getWidth()));
                heights[i] = Math.max(1, Math.round(turned ? box.getWidth() : box.getHeight()));
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) {
                        onOpened(widths, heights);
                    }
                }
            });
        } catch (final Throwable t) {
            closeOnWorker();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) {
                        status = "无法打开此文件";
                        invalidate();
                        reportError(t);
                    }
                }
            });
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /** Worker thread: closes the open document and deletes the copy of a stream. */
    private void closeOnWorker() {
        renderer = null;
        try {
            if (document != null) {
                document.close();
            }
        } catch (Throwable ignored) {
            // Closing is best effort.
        }
        document = null;
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    /** Worker thread: renders one page at the given bitmap width. */
    private void renderOnWorker(final int gen, final int index, int width) {
        Bitmap bitmap = null;
        Throwable error = null;
        if (gen == generation && renderer != null) {
            try {
                // Rendered at the bitmap's width on white (PDFBox draws into an RGB image).
                PDPage page = document.getPage(index);
                float shown = page.getRotation() % 180 != 0
                        ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
                BufferedImage image = renderer.renderImage(index, width / shown);
                int w = image.getWidth();
                int h = image.getHeight();
                bitmap = Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
            } catch (Throwable t) {
                bitmap = null;
                error = t;
            }
        }
        final Bitmap result = bitmap;
        final Throwable failure = error;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation) {
                    return;
                }
                rendering.remove(index);
                if (result != null) {
                    bitmaps.put(index, result);
                    invalidate();
                } else if (failure != null) {
                    // Reported once; the page stays blank and is not tried again.
                    failed.add(index);
                    reportError(failure);
                }
            }
        });
    }

    private void reportError(Throwable t) {
        if (onErrorListener != null) {
            onErrorListener.onError(t);
        } else {
            Log.e(TAG, "cannot show the PDF", t);
        }
    }

    /** Main thread: the document is open; lay it out and show the default page. */
    private void onOpened(int[] widths, int[] heights) {
        pageWidths = widths;
        pageHeights = heights;
        loaded = true;
        status = null;
        zoom = 1f;
        layoutPages();
        invalidate();
    }

    /** Closes the shown document, if any; results still under way for it are dropped. */
    private void recycle() {
        generation++;
        loaded = false;
        status = null;
        pageWidths = new int[0];
        pageHeights = new int[0];
        pageRects = new RectF[0];
        rendering.clear();
        failed.clear();
        bitmaps.evictAll();
        offsetX = 0;
        offsetY = 0;
        scroller.forceFinished(true);
        if (worker != null) {
            worker.post(new Runnable() {
                @Override
                public void run() {
                    closeOnWorker();
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        if (workerThread != null) {
            workerThread.quitSafely();
            workerThread = null;
            worker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (loaded && pendingPage < 0) {
            pendingPage = getCurrentPage();
        }
        layoutPages();
    }

    /**
     * Places the pages: fitted to the view's width one below the other, or fitted into the view
     * side by side, each times the zoom. Then scrolls to a pending page, if any.
     */
    private void layoutPages() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (!loaded || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int count = pageWidths.length;
        RectF[] rects = new RectF[count];
        float along = 0;
        float across = 0;
        for (int i = 0; i < count; i++) {
            float scale = viewWidth / (float) pageWidths[i];
            if (swipeHorizontal) {
                scale = Math.min(scale, viewHeight / (float) pageHeights[i]);
            }
            float w = pageWidths[i] * scale * zoom;
            float h = pageHeights[i] * scale * zoom;
            if (swipeHorizontal) {
                rects[i] = new RectF(along, 0, along + w, h);
                along += w + spacing;
                across = Math.max(across, h);
            } else {
                rects[i] = new RectF(0, along, w, along + h);
                along += h + spacing;
                across = Math.max(across, w);
            }
        }
        along = Math.max(0, along - spacing);
        // Narrower pages are centred across the scroll direction.
        for (int i = 0; i < count; i++) {
            if (swipeHorizontal) {
                rects[i].offset(0, (across - rects[i].height()) / 2);
            } else {
                rects[i].offset((across - rects[i].width()) / 2, 0);
            }
        }
        pageRects = rects;
        contentWidth = swipeHorizontal ? along : across;
        contentHeight = swipeHorizontal ? across : along;
        if (pendingPage >= 0 && count > 0) {
            int page = Math.min(pendingPage, count - 1);
            pendingPage = -1;
            if (swipeHorizontal) {
                offsetX = pageRects[page].left;
            } else {
                offsetY = pageRects[page].top;
            }
        }
        clampOffsets();
    }

    private float minOffset(float content, int view) {
        return content < view ? -(view - content) / 2 : 0;
    }

    private float maxOffset(float content, int view) {
        return content < view ? -(view - content) / 2 : content - view;
    }

    private void clampOffsets() {
        offsetX = Math.max(minOffset(contentWidth, getWidth()),
                Math.min(offsetX, maxOffset(contentWidth, getWidth())));
        offsetY = Math.max(minOffset(contentHeight, getHeight()),
                Math.min(offsetY, maxOffset(contentHeight, getHeight())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(224, 224, 224));
        if (!loaded || pageRects.length == 0) {
            if (status != null) {
                Paint.FontMetrics fm = statusPaint.getFontMetrics();
                canvas.drawText(status, getWidth() / 2f,
                        getHeight() / 2f - (fm.ascent + fm.descent) / 2, statusPaint);
            }
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        for (int i = 0; i < pageRects.length; i++) {
            RectF page = pageRects[i];
            drawRect.set(page.left - offsetX, page.top - offsetY,
                    page.right - offsetX, page.bottom - offsetY);
            if (drawRect.right < 0 || drawRect.bottom < 0
                    || drawRect.left > viewWidth || drawRect.top > viewHeight) {
                continue;
            }
            int wanted = bitmapWidthFor(page);
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, drawRect, bitmapPaint);
            } else {
                canvas.drawRect(drawRect, blankPaint);
            }
            if (bitmap == null || Math.abs(bitmap.getWidth() - wanted) > 1) {
                requestRender(i, wanted);
            }
        }
        if (scrollHandle != null) {
            float position;
            if (swipeHorizontal) {
                float max = contentWidth - viewWidth;
                position = max > 0 ? offsetX / max : 0;
            } else {
                float max = contentHeight - viewHeight;
                position = max > 0 ? offsetY / max : 0;
            }
            scrollHandle.draw(canvas, viewWidth, viewHeight, swipeHorizontal, position,
                    getCurrentPage(), pageRects.length);
        }
    }

    private int bitmapWidthFor(RectF page) {
        float scale = Math.min(1f, Math.min(MAX_BITMAP_SIDE / page.width(),
                MAX_BITMAP_SIDE / page.height()));
        return Math.max(1, Math.round(page.width() * scale));
    }

    private void requestRender(final int index, final int width) {
        if (worker == null || rendering.contains(index) || failed.contains(index)) {
            return;
        }
        rendering.add(index);
        final int gen = generation;
        worker.post(new Runnable() {
            @Override
            public void run() {
                renderOnWorker(gen, index, width);
            }
        });
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
            offsetY = scroller.getCurrY();
            clampOffsets();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!loaded) {
            return super.onTouchEvent(event);
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Drag and fling scroll the pages; a double tap zooms in or back out around the tap. */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!enableSwipe) {
                return false;
            }
            offsetX += distanceX;
            offsetY += distanceY;
            clampOffsets();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!enableSwipe) {
                return false;
            }
            scroller.fling(Math.round(offsetX), Math.round(offsetY),
                    Math.round(-velocityX), Math.round(-velocityY),
                    Math.round(minOffset(contentWidth, getWidth())),
                    Math.round(maxOffset(contentWidth, getWidth())),
                    Math.round(minOffset(contentHeight, getHeight())),
                    Math.round(maxOffset(contentHeight, getHeight())));
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!enableDoubletap) {
                return false;
            }
            float newZoom = zoom > 1f ? 1f : ZOOMED_IN;
            float factor = newZoom / zoom;
            offsetX = (offsetX + e.getX()) * factor - e.getX();
            offsetY = (offsetY + e.getY()) * factor - e.getY();
            zoom = newZoom;
            scroller.forceFinished(true);
            layoutPages();
            invalidate();
            return true;
        }
    }
}
