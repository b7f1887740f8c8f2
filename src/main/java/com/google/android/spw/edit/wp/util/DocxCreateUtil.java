package com.google.android.spw.edit.wp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.misc.DocxTemplate;

/**
 * Creates a new, blank Word document (.docx) in the app's cache with Apache POI, off the main
 * thread, and tells the callback on the main thread. DocxTemplate carries no content, so every new
 * document starts blank.
 */
public final class DocxCreateUtil {

    /** Hears where the new document was written, or why it could not be. */
    public interface Callback {
        void onCreateSuccess(File docx);

        void onCreateFail(Exception e);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private DocxCreateUtil() {
    }

    public static void createEmptyDocx(Context context, DocxTemplate template, Callback callback) {
        File dir = context.getCacheDir();
        b(() -> {
            File docx = new File(dir, "new_" + System.currentTimeMillis() + ".docx");
            try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
                document.createParagraph();
                document.write(out);
            } catch (Exception e) {
                docx.delete();
                if (callback != null) {
                    MAIN.post(() -> c(callback, e));
                }
                return;
            }
            if (callback != null) {
                MAIN.post(() -> d(callback, docx));
            }
        });
    }

    /** Runs task on the creator's worker thread. */
    public static void b(Runnable task) {
        if (task != null) {
            WORKER.execute(task);
        }
    }

    /** On the main thread: the document could not be written. */
    public static void c(Callback callback, Exception e) {
        callback.onCreateFail(e);
    }

    /** On the main thread: the document was written to docx. */
    public static void d(Callback callback, File docx) {
        callback.onCreateSuccess(docx);
    }
}
