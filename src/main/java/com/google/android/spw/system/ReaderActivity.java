package com.google.android.spw.system;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.google.android.spw.wp.control.Word;

import java.util.List;

import app.layout.PageNode;
import app.wps.preview.LayoutCanvas;
import app.wps.preview.PageEventListener;
import app.wps.preview.WpsExporter;

import model.Document;

/**
 * The host of one document being opened: the control and screen it is shown with, the reader
 * that parses it (set by ReaderHandler once FileParseThread has built it), the loading dialog and
 * the handler that times it, and the document view once the model has arrived. aborted and
 * destroyed make ReaderHandler drop the parse thread's late messages.
 */
public class ReaderActivity {

    public boolean aborted;
    public boolean destroyed;
    public ReaderControl control;
    /** Where the reader's errors go. */
    public ReaderSettings readerCallbacks;
    public ReaderUi readerUi;
    public String filePath;
    public DocumentReader reader;
    public Dialog dialog;
    public Handler dialogHandler;
    /** The view of the open document, null until its model is read. */
    public View view;
    /** Shows the pages of the open document again. */
    public final PageLoader pageLoader = new PageLoader();

    /** Shows the pages again after their content changed. */
    public final class PageLoader {
        public void refresh() {
            if (readerUi != null) {
                readerUi.refresh();
            }
        }
    }

    /**
     * Draws every page of the open Word view into canvas, one PDF page each at the page's size,
     * and counts them on exporter (pageCount, convertedPageCount, listener progress). It stops
     * early when the export is cancelled or stopped.
     */
    public void exportPages(LayoutCanvas canvas, WpsExporter exporter) {
        if (!(view instanceof Word)) {
            return;
        }
        List<PageNode> pages = ((Word) view).getPageRoot().getPages();
        exporter.setPageCount(pages.size());
        for (int i = 0; i < pages.size(); i++) {
            if (exporter.isCancelled() || exporter.isStopped()) {
                return;
            }
            PageNode page = pages.get(i);
            canvas.startPage(i, page.getWidth(), page.getHeight());
            canvas.save();
            canvas.drawColor(Color.WHITE);
            page.draw(canvas, -page.getX(), -page.getY(), 1.0f);
            canvas.restore();
            canvas.endPage();
            exporter.setConvertedPageCount(i + 1);
            PageEventListener listener = exporter.getListener();
            if (listener != null) {
                listener.onPageChanged(i + 1, pages.size());
            }
        }
    }

    /**
     * Shows the model the parse thread read: a Word document model gets a Word view, which the
     * screen then shows. Other models have no view in this build and are left unopened.
     */
    public static void openDocument(ReaderActivity readerActivity, Object model) {
        if (model instanceof Document && readerActivity.readerUi != null) {
            readerActivity.view = new Word(readerActivity.readerUi.getActivity(), readerActivity.control,
                    (Document) model, readerActivity.filePath);
            readerActivity.readerUi.refresh();
        }
    }
}
