/*
 * Builds a first-page thumbnail for one PDF and delivers it as PdfData on the manager's main
 * Handler, using the manager's disk cache to skip rendering when a stored result can be read back.
 * A fresh result is posted and cached only while key is still in the shared runningThreads map,
 * and the task removes key on the missing-file, cache-hit and completed paths. ZjPDFCore opens the
 * file and is destroyed in a finally block; failures are logged, not thrown.
 */
package app.pdf.thumbnail;

import app.bridge2.ErrorLogger;
import cache.DiskLruCache;
import cache.FileUtils;
import files.media.MediaFileModel;
import lib.zj.pdfeditor.ZjPDFCore;
import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import zalrorio.scan.pdf.scanner.free.R;

public final class PdfThumbnailTask implements Runnable {
    /**
     * When true, a cache hit is not posted to the listener; a fresh render is posted regardless.
     */
    public final boolean silent;
    public final PdfThumbnailCache.ThumbnailCallback listener;
    public final Activity activity;
    public final PdfThumbnailCache manager;
    public final MediaFileModel item;
    /**
     * Entry in the manager's runningThreads map for this task, distinct from the content-derived
     * cacheKey computed in run.
     */
    public final String key;

    public PdfThumbnailTask(MediaFileModel item, PdfThumbnailCache manager, String key, boolean silent, Activity activity, PdfThumbnailCache.ThumbnailCallback listener) {
        this.item = item;
        this.manager = manager;
        this.key = key;
        this.silent = silent;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        PdfThumbnailCache pdfThumbnailCache = this.manager;
        String key = this.key;
        Activity activity = this.activity;
        try {
            File file = new File(this.item.getFilePath());
            // The cache key hashes path, modification timestamp and byte length joined without
            // separators, e.g. "/x.pdf", 5 and 2048 become "/x.pdf52048", so an edited file gets a
            // new key and its old thumbnail is not reused.
            StringBuilder sb = new StringBuilder();
            sb.append(this.item.getFilePath());
            sb.append(this.item.getModifiedTimestamp());
            sb.append(file.length());
            String cacheKey = FileUtils.hashKey(sb.toString());
            boolean exists = file.exists();
            PdfThumbnailCache.ThumbnailCallback callback = this.listener;
            if (!exists) {
                pdfThumbnailCache.mainHandler.post(() -> callback.onResult(new PdfData(-2, 0, null)));
                pdfThumbnailCache.runningThreads.remove(key);
                return;
            }
            DiskLruCache.CacheEntry entry = pdfThumbnailCache.diskCache.get(cacheKey);
            HashMap<String, Runnable> runningThreads = pdfThumbnailCache.runningThreads;
            Handler handler = pdfThumbnailCache.mainHandler;
            if (entry != null) {
                PdfData cachedData = PdfData.PdfDataReader.INSTANCE.parsePdfData(entry.streams);
                // An entry that PdfDataReader cannot parse (null) falls through to a fresh render,
                // which is then written under the same cacheKey.
                if (cachedData != null) {
                    if (!this.silent) {
                        handler.post(() -> callback.onResult(cachedData));
                    }
                    runningThreads.remove(key);
                    return;
                }
            }
            // state stays -2 unless the document reports pages, so a document with zero pages, or
            // one whose page count threw before being stored, ends as -2 even when renderState is
            // -1.
            int state = -2;
            int renderState;
            Bitmap bitmap = null;
            int countPages = 0;
            ZjPDFCore zjPDFCore = null;
            try {
                // When the activity is gone no document is opened; the finally block sees a null
                // core and run returns here.
                if (PdfThumbnailCache.isActivityGone(activity)) {
                    return;
                }
                zjPDFCore = new ZjPDFCore(activity, this.item.getFilePath());
                countPages = zjPDFCore.countPages();
                if (zjPDFCore.needsPassword()) {
                    renderState = 1;
                } else if (zjPDFCore.countPages() <= 0) {
                    renderState = -1;
                } else {
                    PointF pageSize = zjPDFCore.getPageSize(0);
                    // thumbnail width and height dimension resources
                    int thumbWidth = (int) activity.getResources().getDimension(R.dimen.pdf_thumb_width);
                    int thumbHeight = (int) activity.getResources().getDimension(R.dimen.pdf_thumb_height);
                    float pageWidth = pageSize.x;
                    // Dividing by the smaller of the two page-to-thumbnail ratios scales the page
                    // to cover the thumbnail in both directions; a 600x1000 page with a 200x250
                    // thumbnail gives ratios 3 and 4, so scale stays 3 and the page is drawn at
                    // 200x333.
                    float scale = pageWidth / thumbWidth;
                    float pageHeight = pageSize.y;
                    float heightScale = pageHeight / thumbHeight;
                    if (!(scale < heightScale)) {
                        scale = heightScale;
                    }
                    int scaledWidth = (int) (pageWidth / scale);
                    int scaledHeight = (int) (pageHeight / scale);
                    int bitmapWidth = thumbWidth - 2;
                    int bitmapHeight = thumbHeight - 2;
                    bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    // The offsets are half the excess of the scaled page over the bitmap, which
                    // centres the crop; in the example the 198x248 bitmap takes offsets 1 and 42
                    // from the 200x333 page.
                    zjPDFCore.drawPage(bitmap, 0, scaledWidth, scaledHeight, (scaledWidth - bitmapWidth) / 2, (scaledHeight - bitmapHeight) / 2, bitmapWidth, bitmapHeight, new ZjPDFCore.Cookie());
                    renderState = -1;
                }
            } catch (Exception e) {
                ErrorLogger.log("pflsadicr", e);
                renderState = -2;
            } finally {
                if (zjPDFCore != null) {
                    zjPDFCore.onDestroy();
                }
            }
            if (countPages != 0) {
                state = renderState;
            }
            // If the activity is gone or key is no longer in runningThreads, the result is neither
            // posted nor cached.
            if (PdfThumbnailCache.isActivityGone(activity) || !runningThreads.containsKey(key)) {
                return;
            }
            PdfData pdfData = new PdfData(state, countPages, bitmap);
            handler.post(() -> callback.onResult(pdfData));
            DiskLruCache diskCache = pdfThumbnailCache.diskCache;
            DiskLruCache.Editor editor = diskCache.edit(cacheKey);
            if (editor != null) {
                Iterable streams = pdfData.toStreams();
                if (streams != null) {
                    // Each stream is written into the editor slot matching its position in
                    // toStreams, copied in 1024-byte chunks; a null output stream skips the copy
                    // but the input is still closed.
                    Iterator iterator = streams.iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        int nextIndex = index + 1;
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                            throw null;
                        }
                        ByteArrayInputStream input = (ByteArrayInputStream) next;
                        OutputStream output = editor.newOutputStream(index);
                        if (output != null) {
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = input.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                output.write(buffer, 0, read);
                            }
                        }
                        if (output != null) {
                            output.close();
                        }
                        input.close();
                        index = nextIndex;
                    }
                }
                // commit the entry, or drop it when a write failed
                if (editor.hasErrors) {
                    DiskLruCache.completeEdit(diskCache, editor, false);
                    diskCache.remove(editor.entry.key);
                } else {
                    DiskLruCache.completeEdit(diskCache, editor, true);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("zjcoldzjd", e);
        }
        pdfThumbnailCache.runningThreads.remove(key);
    }
}
