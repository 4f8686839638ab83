// Stand-in for com.shockwave.pdfium.PdfiumCore (PdfiumAndroid's JNI binding: only Android .so
// files exist, and the served forks have another API). Opens documents and renders pages onto a
// Surface with Apache PDFBox (java.awt) instead of pdfium.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.Surface;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class PdfiumCore {

    /** Told when a page render for its page index has finished. */
    public interface CoreListener {
        void onPageRendered();
    }

    private static final int SURFACE_BACKGROUND = 0xFF424242;

    private final int densityDpi;
    private final SparseArray<CoreListener> listeners = new SparseArray<>();

    public PdfiumCore(Context context) {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Reads the whole file behind the descriptor (from its start, leaving its position and its
     * ownership with the caller) and parses it.
     */
    public PdfDocument newDocument(FileDescriptor fd) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        long position = 0;
        int read;
        while ((read = channel.read(buffer, position)) > 0) {
            bytes.write(buffer.array(), 0, read);
            position += read;
            buffer.clear();
        }
        return new PdfDocument(Loader.loadPDF(bytes.toByteArray()));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    public void openPage(PdfDocument doc, int pageIndex) {
        synchronized (doc.openedPages) {
            doc.openedPages.add(pageIndex);
        }
    }

    /** Page width in pixels at the screen's density (rotation applied). */
    public float getPageWidth(PdfDocument doc, int pageIndex) {
        return pageSizePoints(doc, pageIndex, true) * densityDpi / 72f;
    }

    /** Page height in pixels at the screen's density (rotation applied). */
    public float getPageHeight(PdfDocument doc, int pageIndex) {
        return pageSizePoints(doc, pageIndex, false) * densityDpi / 72f;
    }

    private static float pageSizePoints(PdfDocument doc, int pageIndex, boolean width) {
        synchronized (doc.document) {
            PDPage page = doc.document.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            return width != turned ? box.getWidth() : box.getHeight();
        }
    }

    public void addCoreListener(int pageIndex, CoreListener listener) {
        synchronized (listeners) {
            listeners.put(pageIndex, listener);
        }
    }

    public void removeCoreListener(int pageIndex) {
        synchronized (listeners) {
            listeners.remove(pageIndex);
        }
    }

    /**
     * Draws the page scaled to drawSizeX × drawSizeY with its top left corner at (startX, startY)
     * of the surface, over a dark background, then tells the page's CoreListener. Only the part
     * that falls on the surface is rendered. Rendering is synchronous, so waitForRender needs no
     * handling.
     */
    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY,
                           int drawSizeX, int drawSizeY, boolean waitForRender) {
        if (doc == null || surface == null || !surface.isValid() || drawSizeX <= 0 || drawSizeY <= 0) return;
        Canvas canvas = surface.lockCanvas(null);
        try {
            canvas.drawColor(SURFACE_BACKGROUND);
            int surfaceWidth = canvas.getWidth() > 0 ? canvas.getWidth() : startX + drawSizeX;
            int surfaceHeight = canvas.getHeight() > 0 ? canvas.getHeight() : startY + drawSizeY;
            int left = Math.max(0, startX);
            int top = Math.max(0, startY);
            int right = Math.min(surfaceWidth, startX + drawSizeX);
            int bottom = Math.min(surfaceHeight, startY + drawSizeY);
            if (right > left && bottom > top) {
                Bitmap bitmap = renderArea(doc, pageIndex, startX - left, startY - top,
                        drawSizeX, drawSizeY, right - left, bottom - top);
                canvas.drawBitmap(bitmap, left, top, null);
                bitmap.recycle();
            }
        } catch (IOException e) {
            // An unreadable page stays blank.
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
        CoreListener listener;
        synchronized (listeners) {
            listener = listeners.get(pageIndex);
        }
        if (listener != null) listener.onPageRendered();
    }

    /** Renders the page scaled to drawSizeX × drawSizeY, shifted by (offsetX, offsetY), into a width × height bitmap. */
    private static Bitmap renderArea(PdfDocument doc, int pageIndex, int offsetX, int offsetY,
                                     int drawSizeX, int drawSizeY, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setBackground(java.awt.Color.WHITE);
            graphics.translate(offsetX, offsetY);
            synchronized (doc.document) {
                float scaleX = drawSizeX / pageSizePoints(doc, pageIndex, true);
                float scaleY = drawSizeY / pageSizePoints(doc, pageIndex, false);
                doc.renderer.renderPageToGraphics(pageIndex, graphics, scaleX, scaleY);
            }
        } finally {
            graphics.dispose();
        }
        int[] pixels = new int[width * height];
        image.getRGB(0, 0, width, height, pixels, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            synchronized (doc.document) {
                doc.document.close();
            }
        } catch (IOException ignored) {
            // Nothing is left to release.
        }
    }
}
