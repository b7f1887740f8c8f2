/*
 * Runs one of several unrelated deferred jobs, chosen by an integer selector, using an untyped
 * target and three untyped arguments that each case casts to the types it expects. Creators must
 * therefore pair each selector with objects of the right types, or run fails with
 * ClassCastException. Case 0 is the transport scheduling step started by DefaultScheduler, case 4
 * loads an image from a disk cache or over HTTP, and any selector other than 0 to 4 updates PDF
 * text-selection rectangles.
 */
package app.di;

import ai.folder.AiDocument;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.TrafficStats;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import backend.DocumentView;

import callback.TransportCallback;

import com.inmobi.media.s8_2;
import com.my.target.B0_2;
import com.my.target.J0_2;
import com.my.target.b$a;

import app.fragment.ShareFileDialog;

import imaging.DiskCache;
import imaging.HttpRequest;
import imaging.HttpResponse;
import imaging.MessageLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;

import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import logging.Log2;

import network.CompressTaskResult;

import org.json.JSONObject;

import zalrorio.scan.pdf.scanner.free.R;
import zalrorio.scan.pdf.scanner.free.utils.KotlinExtensionKt;

import runtime.AttachActivityWorkCoroutine;
import runtime.FileCounts;

import app.sort.KindComparator;

import pdf.textedit.PdfTextEditorHelper;

public final class DispatchTask implements Runnable {
    /**
     * Chooses the branch in run; every value outside 0 to 4 falls to the default branch.
     */
    public final int switchingId;
    /**
     * The meaning of the target and of each argument depends entirely on the selector.
     */
    public final Object target;
    public final Object argument1;
    public final Object argument2;
    public final Object argument3;

    public DispatchTask(int switchingId, Object target, Object argument1, Object argument2, Object argument3) {
        this.switchingId = switchingId;
        this.target = target;
        this.argument1 = argument1;
        this.argument2 = argument2;
        this.argument3 = argument3;
    }

    @Override
    public final void run() {
        switch (this.switchingId) {
            case 0:
                AttachActivityWorkCoroutine eventContext = (AttachActivityWorkCoroutine) this.argument1;
                String backendName = eventContext.backendName;
                TransportCallback finallySynchronously = (TransportCallback) this.argument2;
                FileCounts event = (FileCounts) this.argument3;
                DefaultScheduler scheduler = (DefaultScheduler) this.target;
                Logger the_Logger = DefaultScheduler.LOG;
                try {
                    // A null result means no backend is registered under this name.
                    DocumentView documentView = scheduler.eventStore.get(backendName);
                    if (documentView == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        the_Logger.warning(message);
                        // An unregistered backend is reported to the callback as an
                        // IllegalArgumentException rather than thrown, and the early return skips
                        // the transform and store.
                        finallySynchronously.onComplete(new IllegalArgumentException(message));
                        return;
                    }
                    FileCounts transformedEvent = documentView.transform(event);
                    // The event is transformed by the backend first and then stored inside the
                    // synchronizer's critical section through ScheduleEventSection.
                    scheduler.synchronizer.runSynchronized(new ScheduleEventSection(scheduler, eventContext, transformedEvent));
                    // A null argument signals success and is reached only if runSynchronized
                    // returns normally.
                    finallySynchronously.onComplete(null);
                    return;
                } catch (Exception e) {
                    // Any Exception from the lookup, transform or synchronized section is logged
                    // and handed to the callback instead of propagating to the executor.
                    the_Logger.warning("Error scheduling event " + e.getMessage());
                    finallySynchronously.onComplete(e);
                    return;
                }
            case 1:
                AppCompatTextView textView = (AppCompatTextView) this.target;
                // With no text view there is nothing to fill, so a null target makes this case do
                // nothing.
                if (textView != null) {
                    // The available width is the anchor view's width less the R.dimen.share_file_name_margin size,
                    // e.g. 600 px minus 32 px leaves 568 px.
                    KotlinExtensionKt.setTextWithinWidth(textView, ((AiDocument) this.argument1).getDisplayName(), ((View) this.argument2).getWidth() - ((ShareFileDialog) this.argument3).getContext().getResources().getDimension(R.dimen.share_file_name_margin));
                    return;
                }
                return;
            case 2:
                // The dispatcher's window index is forwarded together with the period id and load
                // data to the listener.
                int pageIndex = ((MediaSourceEventListener.EventDispatcher) this.target).windowIndex;
                ((MediaSourceEventListener) this.argument1).onDownstreamFormatChanged(pageIndex, (MediaSource.MediaPeriodId) this.argument2, (MediaLoadData) this.argument3);
                return;
            case 3:
                s8_2.a((String) this.target, (s8_2) this.argument1, (JSONObject) this.argument2, (String) this.argument3);
                return;
            case 4:
                B0_2 imageLoader = (J0_2) this.target;
                String url = (String) this.argument1;
                b$a loadCallback = (b$a) this.argument2;
                // When b returns true, which the log message treats as a load already running for
                // this url, the task returns before any loading and a is not called.
                if (imageLoader.b(url, loadCallback)) {
                    Log2.log(null, "ImageLoader: can't load. Image already loading");
                    return;
                }
                Context applicationContext = ((Context) this.argument3).getApplicationContext();
                HttpRequest request = new HttpRequest();
                // When the cache cannot be opened, the network branch below decodes the response
                // straight into memory instead of storing it.
                DiskCache diskCache = DiskCache.open(applicationContext);
                if (diskCache == null) {
                    Log2.log(null, "HttpImageRequest: Unable to open disk cache and get image - " + url);
                } else {
                    HttpResponse cacheResponse = request.response;
                    Bitmap cached = null;
                    // Locking the cache object serialises prepare and the file read with any other
                    // block that locks the same DiskCache.
                    synchronized (diskCache) {
                        diskCache.prepare();
                        // The cache file is looked up by url with the ".img" suffix.
                        File file = diskCache.getFile(url, ".img");
                        if (file.exists()) {
                            Log2.log(null, "DiskCache: Get image - " + file.getPath());
                            try {
                                cached = BitmapFactory.decodeFile(file.getAbsolutePath());
                            } catch (OutOfMemoryError oom) {
                                // After an OutOfMemoryError the decode is retried once with
                                // inSampleSize 2, so a 4000 by 3000 image decodes as 2000 by 1500,
                                // a quarter of the pixels; a second failure is only logged.
                                System.gc();
                                Log2.logError("DiskCache: OutOfMemoryError, trying once again");
                                try {
                                    // Retry at half resolution to lower memory use
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 2;
                                    cached = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                } catch (OutOfMemoryError oom2) {
                                    Log2.logError("DiskCache: OutOfMemoryError, called twice - " + oom);
                                }
                            } catch (Throwable th) {
                                // Any other failure is logged and leaves cached null, which sends
                                // the request to the network below.
                                Log2.logError("DiskCache: exception - " + th);
                            }
                        }
                    }
                    cacheResponse.data = cached;
                }
                // The network is used when there is no cache, the file was missing, or decoding
                // failed.
                if (diskCache == null || request.response.data == null) {
                    HttpResponse response = request.response;
                    HttpURLConnection connection = null;
                    try {
                        Log2.log(null, "HttpImageRequest: Send image request - " + url);
                        // Tags socket traffic from this thread so network statistics can attribute
                        // it.
                        TrafficStats.setThreadStatsTag(98543098);
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        // Both timeouts are 10000 ms, that is 10 seconds.
                        connection.setReadTimeout(10000);
                        connection.setConnectTimeout(10000);
                        connection.setInstanceFollowRedirects(true);
                        connection.setRequestProperty("connection", "close");
                        CompressTaskResult.configureConnection(connection);
                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        response.responseCode = responseCode;
                        if (responseCode == 200) {
                            InputStream inputStream = connection.getInputStream();
                            // With a cache, the stream is handed to storeInCache; otherwise it is
                            // decoded directly through an 8192-byte buffer.
                            if (diskCache != null) {
                                request.storeInCache(diskCache, inputStream, url);
                            } else {
                                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 8192);
                                response.data = BitmapFactory.decodeStream(bufferedInputStream);
                                try {
                                    bufferedInputStream.close();
                                } catch (Throwable th) {
                                    Log2.log(null, "HttpImageRequest: Load in memory error - " + th.getMessage());
                                }
                            }
                        } else {
                            // A status other than 200 marks the response as failed and records the
                            // code in the error text without setting the bitmap.
                            response.success = false;
                            response.error = "Image request error - response code " + responseCode;
                            Log2.log(null, "HttpImageRequest: " + response.error);
                        }
                    } catch (Throwable th) {
                        // Any failure while opening, connecting or reading is recorded with its
                        // message and not rethrown.
                        response.success = false;
                        response.error = th.getMessage();
                        MessageLogger.logAppended(new StringBuilder("HttpImageRequest: Image request error - "), response.error, null);
                    }
                    // Because the catch does not rethrow, the connection is disconnected after
                    // both success and failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // a is called on every path that reaches here, including failures, with whatever
                // bitmap was obtained, possibly null.
                imageLoader.a(url, (Bitmap) request.response.data);
                return;
            default:
                PdfTextEditorHelper pdfTextEditorHelper = (PdfTextEditorHelper) this.target;
                // The selection list is emptied and refilled from the new array, then sorted with
                // KindComparator(3) so later steps see the rectangles in that order.
                pdfTextEditorHelper.selectedRects.clear();
                ArrayList selectedRects = pdfTextEditorHelper.selectedRects;
                Collections.addAll(selectedRects, (RectF[]) this.argument1);
                Collections.sort(selectedRects, new KindComparator(3));
                RectF startRect = (RectF) this.argument2;
                // A null start rectangle keeps the previous start; a new one also resets its
                // bounds to empty.
                if (startRect != null) {
                    pdfTextEditorHelper.selectStartRect.set(startRect);
                    pdfTextEditorHelper.selectStartBounds.setEmpty();
                }
                RectF endRect = (RectF) this.argument3;
                // The end rectangle follows the same rule as the start.
                if (endRect != null) {
                    pdfTextEditorHelper.selectEndRect.set(endRect);
                    pdfTextEditorHelper.selectEndBounds.setEmpty();
                }
                // The selection is recomputed before invalidate so the redraw and the refreshed
                // editor popup use the new rectangles.
                pdfTextEditorHelper.updateSelectionRects();
                pdfTextEditorHelper.pageView.invalidate();
                pdfTextEditorHelper.pageView.refreshEditorPopup();
                return;
        }
    }
}
