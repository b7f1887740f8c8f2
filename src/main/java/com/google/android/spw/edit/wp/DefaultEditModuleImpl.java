/*
 * Saves a DOCX by opening the file with Apache POI, replaying a list of edit operations on it, and
 * writing the result back over the original through a temp file; it also creates empty documents,
 * text editors and résumé files. In a save, legacy .doc/.dot paths are rejected first. A file POI
 * cannot open gets one repair attempt. Text edits go to DocumentSaveManager, which also keeps a
 * running paragraph index delta, and formatting edits go to WordDocumentSaveProcessor. Cleanup
 * passes and font embedding come next, then the write. Each outcome reaches the caller through
 * onSaveSuccess or the callback parent's sendSaveErrorSafely, and the finally block releases every
 * stream, the document and any leftover files.
 */
package com.google.android.spw.edit.wp;

import app.misc.DocxTemplate;
import app.misc.EditModule;
import app.misc.SaveCallback;
import app.misc.SaveMonitor;
import app.misc.TextEditor;

import android.content.Context;
import android.util.Log;

import com.google.android.spw.edit.wp.resume.DocxResumeGenerator;
import com.google.android.spw.edit.wp.util.DocxCreateUtil;
import com.google.android.spw.system.ReaderControl;
import com.google.android.spw.wp.control.PrintWordSaveCallback;
import com.google.android.spw.wp.control.PrintWordSaveMonitor;

import undo.EditOperation;

import resume.ResumeData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class DefaultEditModuleImpl implements EditModule {
    private static final String TAG = "DefaultEditModuleImpl";

    /**
     * Returns used heap over max heap, for example total 200 MB minus free 50 MB gives 150 MB,
     * over a 256 MB max that is about 0.59; any Throwable gives 0, which never trips the 0.9
     * threshold in saveDocument.
     */
    private float getMemoryUsageRatio() {
        try {
            Runtime runtime = Runtime.getRuntime();
            long usedMemory = runtime.totalMemory() - runtime.freeMemory();
            long maxMemory = runtime.maxMemory();
            return (float) usedMemory / (float) maxMemory;
        } catch (Throwable e) {
            return 0f;
        }
    }

    /**
     * Thrown only from the operation loop, so it always arrives before the temp file is written;
     * saveDocument catches it apart from other errors to report that the original file was left
     * unchanged.
     */
    public static final class SaveAbortException extends RuntimeException {
        public SaveAbortException(@androidx.annotation.Nullable String message) {
            super(message);
        }

        public SaveAbortException(@androidx.annotation.Nullable String message, @androidx.annotation.Nullable Throwable cause) {
            super(message, cause);
        }
    }

    @Override
    public void saveDocument(String filePath, List<EditOperation> editOperations, SaveCallback saveCallback, SaveMonitor saveMonitor) {
        // Lower-casing makes the check case-insensitive, so "REPORT.DOC" is rejected too; nothing
        // is opened or logged, and the error goes straight to the callback.
        String filePathLower = filePath.toLowerCase();
        if (filePathLower.endsWith(".doc") || filePathLower.endsWith(".dot")) {
            ((PrintWordSaveCallback) saveCallback).parent.sendSaveErrorSafely(
                    new UnsupportedOperationException("Unsupported file format: " + filePath), ((PrintWordSaveCallback) saveCallback).flags);
            return;
        }
        // Held outside the try so the finally block can tell which resources were actually created
        // and close or delete only those.
        XWPFDocument xwpfDocument = null;
        FileInputStream fileInputStream = null;
        File tempFile = null;
        File repairedFile = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                ((PrintWordSaveMonitor) saveMonitor).prepareLog();
                Log.d("PrintWord", "saveDocument: opening filePath=" + filePath);
            }
            fileInputStream = new FileInputStream(filePath);
            try {
                xwpfDocument = new XWPFDocument(fileInputStream);
            } catch (OutOfMemoryError oom) {
                Log.e(TAG, "saveDocument: OOM when creating XWPFDocument", oom);
                throw oom;
            } catch (Throwable t) {
                if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                    ((PrintWordSaveMonitor) saveMonitor).prepareLog();
                    Log.e("PrintWord", "saveDocument: failed to open, will try repair", t);
                }
                // The first stream is closed before it is replaced, because the finally block only
                // closes whichever stream the variable holds last.
                try {
                    fileInputStream.close();
                } catch (Throwable ignored) {
                }
                repairedFile = new WordDocumentSaveProcessor(null, saveMonitor)
                        .tryRepairDocxForPoiOpenFailure(filePath, t);
                // The repaired copy is used only if it exists and is non-empty; otherwise the
                // original open error is rethrown, and a failure while opening the repaired copy
                // also propagates to the outer handlers.
                if (repairedFile != null && repairedFile.exists() && repairedFile.length() > 0L) {
                    if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                        ((PrintWordSaveMonitor) saveMonitor).prepareLog();
                        Log.w("PrintWord", "saveDocument: retrying with repaired file=" + repairedFile.getAbsolutePath());
                    }
                    fileInputStream = new FileInputStream(repairedFile);
                    xwpfDocument = new XWPFDocument(fileInputStream);
                } else {
                    throw t;
                }
            }
            WordDocumentSaveProcessor wordDocumentSaveProcessor = new WordDocumentSaveProcessor(xwpfDocument, saveMonitor);
            int i = 0;
            // Running total of paragraph index shifts caused by earlier text edits, for example +1
            // after an edit whose computeParagraphIndexDelta returns 1, which is then applied to
            // every later operation.
            int paraIndexDelta = 0;
            while (i < editOperations.size()) {
                EditOperation operation = editOperations.get(i);
                if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                    ((PrintWordSaveMonitor) saveMonitor).prepareLog();
                    Log.d("PrintWord", "saveDocument: processing saveBean " + (i + 1) + "/" + editOperations.size() + ", delta=" + paraIndexDelta);
                }
                // Memory is sampled on operations 0, 5, 10 and so on; this check sits outside the
                // inner try, so its OutOfMemoryError goes to the generic handler, not the abort
                // handler, with a message such as "93.4%" for a ratio of 0.934.
                if (i % 5 == 0) {
                    float ratio = getMemoryUsageRatio();
                    if (ratio > 0.9f) {
                        throw new OutOfMemoryError("Memory usage too high during save: " + String.format("%.1f", ratio * 100) + "%");
                    }
                }
                try {
                    // Skipped while the total is zero, for example after edits with deltas +1 and
                    // then -1, where only the operation between them is adjusted.
                    if (paraIndexDelta != 0) {
                        DocumentSaveManager.getInstance().applyParagraphIndexDelta(operation, paraIndexDelta);
                    }
                    // Text edits succeed or abort on processTextEditOperation, and a failed
                    // verification only logs. Other operations are routed by type code to
                    // alignment, indentation or list-style saving, or else to model-based
                    // formatting.
                    if (operation.isEditText()) {
                        // 文本类编辑操作交由 DocumentSaveManager 处理
                        boolean processed = DocumentSaveManager.getInstance().processTextEditOperation(xwpfDocument, operation);
                        if (!processed) {
                            if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                                Log.w("BugTrace", "saveDocument: ABORT - processTextEditOperation returned false"
                                        + " at idx=" + i + "/" + editOperations.size()
                                        + ", opType=" + (int) operation.getOperationType());
                            }
                            throw new SaveAbortException("processTextEditOperation failed at idx=" + i);
                        }

                        // 校验操作结果；校验失败只记录警告，继续保存
                        if (!DocumentSaveManager.getInstance().verifyOperationResult(xwpfDocument, operation)) {
                            if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                                Log.w("BugTrace", "saveDocument: VERIFY-WARN at idx=" + i + "/" + editOperations.size()
                                        + ", opType=" + (int) operation.getOperationType()
                                        + " (continuing save; main guards still enforce on opSuccess=false)");
                            }
                        }
                        // The delta is added only after the operation has been applied, so the
                        // current operation is never shifted by its own change.
                        paraIndexDelta += DocumentSaveManager.getInstance().computeParagraphIndexDelta(operation);
                    } else {
                        // 格式类操作
                        if (operation.getOperationType() == 4102) {
                            wordDocumentSaveProcessor.saveParagraphAlignment(operation);
                        } else if (operation.getOperationType() == 4097 || operation.getOperationType() == 4099) {
                            wordDocumentSaveProcessor.saveParagraphIndentation(operation);
                        } else if (operation.getOperationType() == 4109) {
                            wordDocumentSaveProcessor.saveParagraphStyleList(operation);
                        } else {
                            // 基于模型的格式记录
                            if (operation.getFormatRecords() != null && !((ArrayDeque<?>) operation.getFormatRecords()).isEmpty()) {
                                // Reached only when the operation carries a non-empty record
                                // queue; an operation with none falls through and changes nothing.
                                boolean formattingApplied = wordDocumentSaveProcessor.saveModelBasedFormatting(operation);
                                if (!formattingApplied) {
                                    if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                                        Log.w("BugTrace", "saveDocument: ABORT - saveModelBasedFormatting returned false"
                                                + " at idx=" + i + "/" + editOperations.size()
                                                + " (all records SKIPPED)");
                                    }
                                    // 所有记录全部跳过，停止整个保存过程
                                    throw new SaveAbortException("saveModelBasedFormatting: all records skipped at idx=" + i);
                                }
                            }
                        }
                    }
                } catch (SaveAbortException abort) {
                    // 结构/格式应用失败：立即中止，不覆盖目标文件（避免写出半成品）
                    throw abort;
                } catch (Throwable opErr) {
                    if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                        Log.e("BugTrace", "saveDocument: ABORT - exception at saveBean[" + i + "/" + editOperations.size()
                                + "], file NOT written", opErr);
                    }
                    // 未预期异常按停止处理，避免写出明显错误的 DOCX。
                    throw new SaveAbortException("exception at idx=" + i, opErr);
                }
                i++;
            }

            if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                try {
                    Log.w("BugTrace",
                            "SAVE_FINAL_POI_PARA_COUNT=" + xwpfDocument.getParagraphs().size()
                                    + " beanCount=" + editOperations.size());
                } catch (Throwable ignored) {
                }
            }

            // These passes run once, after every operation has been applied and before fonts are
            // embedded, so they see the final document.
            wordDocumentSaveProcessor.cleanupEmptyBrRunFontSize();
            wordDocumentSaveProcessor.cleanupNewlinesInBrRuns();
            wordDocumentSaveProcessor.cleanupCorruptedFootnoteRuns();

            try {
                // A failed embed only logs and the save goes on without embedded fonts; only
                // Exception is caught here, so an Error still reaches the outer handler.
                int embeddedCount = FontEmbedManager.getInstance().embedAllCustomFonts(xwpfDocument);
                if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                    ((PrintWordSaveMonitor) saveMonitor).prepareLog();
                    Log.d("PrintWord", "saveDocument: embedded " + embeddedCount + " fonts");
                }
            } catch (Exception fontEx) {
                Log.e(TAG, "saveDocument: font embed failed, continuing without fonts", fontEx);
            }

            // The original stays untouched until the whole document has been written to a sibling
            // path such as "a.docx.saving.tmp" and checked to be non-empty.
            tempFile = new File(filePath + ".saving.tmp");
            fileOutputStream = new FileOutputStream(tempFile);
            xwpfDocument.write(fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            if (!tempFile.exists() || tempFile.length() == 0L) {
                throw new IOException("Written temp file is empty or missing");
            }

            File original = new File(filePath);
            // If the rename fails, the original is deleted and the rename retried; if the delete
            // itself fails, replaced stays false and the IOException below reports it with the
            // original intact.
            boolean replaced = tempFile.renameTo(original);
            if (!replaced) {
                if (original.delete()) {
                    replaced = tempFile.renameTo(original);
                    if (!replaced) {
                        // The original is gone, so the saved copy is kept at the temp path.
                        tempFile = null;
                    }
                }
            }
            if (!replaced) {
                throw new IOException("Failed to replace original file with saved temp file");
            }
            if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                ((PrintWordSaveMonitor) saveMonitor).prepareLog();
                Log.d("PrintWord", "saveDocument: write done");
            }
            ((PrintWordSaveCallback) saveCallback).onSaveSuccess();
        } catch (SaveAbortException abort) {
            // Because every abort comes from the operation loop, nothing has been written yet,
            // which is what the message tells the user.
            if (((PrintWordSaveMonitor) saveMonitor).isLoggingEnabled()) {
                Log.e(TAG, "saveDocument: ABORTED to protect document integrity", abort);
            }
            ((PrintWordSaveCallback) saveCallback).parent.sendSaveErrorSafely(
                    new IllegalStateException("Save aborted to protect document. The original file was NOT modified. Please retry, or use 'Save as' to a new file. Detail: "
                            + abort.getMessage(), abort), ((PrintWordSaveCallback) saveCallback).flags);
        } catch (Throwable error) {
            Log.e(TAG, "saveDocument: exception", error);
            // The check runs on a processor built with the document if it was opened, or with null
            // if not; any failure inside it leaves the flag false, and the raw error is reported
            // instead.
            boolean missingContentTypes = false;
            try {
                missingContentTypes = (xwpfDocument != null ? new WordDocumentSaveProcessor(xwpfDocument, saveMonitor)
                        : new WordDocumentSaveProcessor(null, saveMonitor)).isPoiMissingContentTypesError(error);
            } catch (Throwable ignored) {
            }
            if (missingContentTypes) {
                ((PrintWordSaveCallback) saveCallback).parent.sendSaveErrorSafely(
                        new IllegalStateException("Invalid DOCX package: missing [Content_Types].xml. This file may be corrupted or not a real DOCX.", error),
                        ((PrintWordSaveCallback) saveCallback).flags);
            } else {
                ((PrintWordSaveCallback) saveCallback).parent.sendSaveErrorSafely(error, ((PrintWordSaveCallback) saveCallback).flags);
            }
        } finally {
            if (xwpfDocument != null) {
                try {
                    xwpfDocument.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable e) {
                    // ignore
                }
            }
            // The repaired copy is always a scratch file, so it is removed whether the save
            // succeeded or failed.
            if (repairedFile != null) {
                repairedFile.delete();
            }
            // If we failed and produced a temp file, delete it to avoid leaving garbage.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * Same as the three-argument form with a null template.
     */
    public void createEmptyDocx(Context context, EditModule.EditModuleCallback callback) {
        createEmptyDocx(context, null, callback);
    }

    @Override
    public void createEmptyDocx(Context context, DocxTemplate template, EditModule.EditModuleCallback callback) {
        // The caller's callback is told through internalCallback; without one, null is passed on.
        DocxCreateCallback internalCallback = new DocxCreateCallback(callback);
        DocxCreateUtil.createEmptyDocx(context, template, callback != null ? internalCallback : null);
    }

    @Override
    public TextEditor createTextEditManager(ReaderControl readerControl) {
        // Builds a new TextEditManager on every call; nothing is cached.
        return new TextEditManager(readerControl);
    }

    /**
     * Returns null on any Exception after logging it, so callers must check for null; Errors are
     * not caught.
     */
    public java.io.File generateResumeDocx(Context context, String templateAssetPath, ResumeData data, String outputName) {
        try {
            DocxResumeGenerator generator = new DocxResumeGenerator();
            return generator.render(context, templateAssetPath, data, outputName);
        } catch (Exception e) {
            Log.e(TAG, "generateResumeDocx: failed", e);
            return null;
        }
    }
}
