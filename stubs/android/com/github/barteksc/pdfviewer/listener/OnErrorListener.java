/*
 * Stand-in for the error listener of the AndroidPdfViewer library
 * (com.github.barteksc.pdfviewer), which is not served by any registry. PDFView calls it on the
 * main thread when a document cannot be opened or a page cannot be drawn.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
