package com.google.android.spw.edit.wp;
import app.misc.TextEditor;

import app.misc.BoundaryProbe;
import app.misc.CursorState;

import util.LogMessageBuilder;

import model.Document;
import node.DocumentNode;
import node.Paragraph;
import logging.ErrorLogger;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文字編集操作統括マネージャー
 * 文字の削除処理とドキュメントモデルの同期を管理する
 */
public class TextEditManager implements TextEditor {

    private static final String TAG = "TextEditManager"; // ログタグ

    /**
     * 削除範囲と、その範囲での変更内容のリスト
     */
    public static final class DeleteRange {
        /**
         * Start offset of the range. The matching end is kept as given.
         */
        public final long start;

        public final long end;

        public final ArrayList changes;

        public DeleteRange(long start, long end) {
            this.changes = new ArrayList();

            // 範囲を設定
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 編集操作の状態情報
     */
    public static final class EditState {
        public int startIndex;

        public int endIndex;

        public boolean inTable; // テーブル内での編集かどうか
    }

    /**
     * Per-thread flag that deleteText reads to skip markLayoutDirty. deleteText sets it back to
     * false after reading.
     */
    private static final ThreadLocal<Boolean> layoutDirtyAlreadyTriggered = new ThreadLocal<Boolean>() {
        @Override
        public final Boolean initialValue() {
            return false; // 默认为 false
        }
    };

    /**
     * Per-thread flag that deleteText reads to skip updateOffsetsAtomically. deleteText sets it
     * back to false after reading.
     */
    private static final ThreadLocal<Boolean> offsetsAlreadyUpdated = new ThreadLocal<Boolean>() {
        @Override
        public final Boolean initialValue() {
            return false; // 默认为 false
        }
    };

    /**
     * Gates debug and diagnostic output. Error logs are written regardless.
     */
    private final boolean enableLog;

 /**
  * Read without editLock at the start of deleteText, so volatile makes a dispose from another
  * thread visible.
  */
 private volatile boolean isDisposed = false;

    /**
     * 编辑操作锁，确保 deleteText 操作的原子性
     */
    private final Object editLock = new Object();

    /**
     * ドキュメントモデルへの参照
     */
    private Document document;

    /**
     * ドキュメントステートのスナップショット
     */
    public static final class DocumentState {
        /**
         * Snapshot entries that deleteText passes to rollbackDocumentState.
         */
        public final ArrayList items;
        public DocumentState() {
            items = new ArrayList();
        }
    }

    /**
     * Deletes the range [start, end), with end exclusive. Returns false when disposed, when there
     * is no document, when the range is empty or reversed, when a single-character delete hits the
     * shape guard, or on any failure. Returns true only after the model, offsets, consistency,
     * layout, cursor and undo state are all updated.
     */
    @Override
    public boolean deleteText(long start, long end) {
        if (isDisposed) {
            Log.w(TAG, "deleteText: already disposed, ignoring");
            return false;
        }

        if (document == null) {
            Log.e(TAG, "deleteText: document is null");
            return false;
        }

        // Rejects empty ranges such as (5,5) and reversed ones such as (8,5).
        if (start >= end) {
            ErrorLogger.logError(LogMessageBuilder.build("deleteText: invalid parameters - start=", ", end=", start),
                                 end, TAG);
            return false;
        }

        // Only one deletion on this manager runs at a time. The checks above run before the lock
        // is taken.
        synchronized (editLock) {
        // 操作中フラグ（後処理で false になる）
        AtomicBoolean unlocked = new AtomicBoolean(true);
        // Example: start=10, end=13 gives 3 characters.
        long deleteLength = end - start;

        // 文档状态快照，用于回滚（在 try 块外部声明，以便在 catch 块中访问）
        DocumentState beforeDeleteState = null;

        try {
            if (enableLog) {
                Log.d(TAG, "deleteText: starting atomic delete operation - start="
                           + start + ", end=" + end);
            }

            // Diagnostics only. Any exception inside is caught, so logging never aborts the
            // delete.
            if (enableLog) {
                try {
                    // 诊断：输出要删除的文本内容
                    String textToDelete = getTextInRange(start, end);
                    Log.d(TAG, "deleteText: ===== DELETE RANGE DIAGNOSTIC =====");
                    Log.d(TAG, "deleteText: range=[" + start + ", " + end + "], length=" + deleteLength);
                    Log.d(TAG, "deleteText: text content (first 100 chars): '"

                               + (textToDelete.length() > 100 ? textToDelete.substring(0, 100) + "..." : textToDelete) + "'");
                    if (textToDelete.length() > 0) {
                        char firstChar = textToDelete.charAt(0);
                        char lastChar = textToDelete.charAt(textToDelete.length() - 1);
                        Log.d(TAG, "deleteText: first char='" + firstChar + "' (U+" + Integer.toHexString(firstChar)
                                   + "), last char='" + lastChar + "' (U+" + Integer.toHexString(lastChar) + ")");
                    }
                    // 诊断：输出要删除范围内的段落信息
                    DocumentNode startPara = document.findNodeAt(start);
                    // Since end is exclusive, this can be the paragraph after the last deleted
                    // character.
                    DocumentNode endPara = document.findNodeAt(end);
                    if (startPara != null) {
                        Log.d(TAG, "deleteText: start paragraph range=[" + startPara.getStart() + ", " + startPara.getEnd() + "]");
                        try {
                            String startParaText = getTextInRange(startPara.getStart(), startPara.getEnd());
                            Log.d(TAG, "deleteText: start paragraph text: '" + startParaText.replace("\n", "\\n") + "'");
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                    if (endPara != null && endPara != startPara) {
                        Log.d(TAG, "deleteText: end paragraph range=[" + endPara.getStart() + ", " + endPara.getEnd() + "]");
                    }
                    Log.d(TAG, "deleteText: ===== END DIAGNOSTIC =====");
                } catch (Exception e) {
                    Log.e(TAG, "deleteText: failed to log diagnostic info", e);
                }
            }

            // 连续删除保护：单字符删除时检查删除位置所在的段落
            // 涉及图形段落时，光标移到安全位置并取消删除
            if (deleteLength == 1 && document != null) {
                // Only single-character deletes are guarded. If the check throws, it is logged and
                // the normal delete goes ahead.
                try {
                    // 检查删除位置所在的段落
                    DocumentNode paragraph = document.findNodeAt(start);
                    if (paragraph != null) {
                        boolean shapeProtected = false;
                        long shapeParaStart = -1L;

                        // Case 1: the character lies inside a paragraph that holds a shape leaf.
                        if (paragraph instanceof Paragraph && paragraphContainsShapeLeaf((Paragraph) paragraph)) {
                            shapeParaStart = paragraph.getStart();
                            if (enableLog) {
                                Log.w(TAG, "deleteText: ★ SHAPE PARA PROTECTION Case1 ★ delete ["
                                      + start + "," + end + "] is INSIDE shape paragraph ["
                                      + paragraph.getStart() + "," + paragraph.getEnd() + "]");
                            }
                            shapeProtected = true;
                        }

                        // 删除段落末尾的换行符时，检查后面的短段落中是否有图形段落（最多 3 个）
                        if (!shapeProtected) {
                            long paraEnd = paragraph.getEnd();
                            // True only when the single deleted character is the paragraph's last
                            // one, its newline. For a paragraph [20,30) that means start=29.
                            if (start == paraEnd - 1L) {
                                long docLength = document.getLength();
                                int scan = 0;
                                DocumentNode next;
                                // Scans at most 3 following paragraphs, each starting where the
                                // previous one ends. It stops at document end, at a null node, at
                                // a node that resolves back to the current paragraph (so the
                                // offset cannot stall), at a shape paragraph, or after checking
                                // the first paragraph longer than 2 characters.
                                for (long offset = paraEnd; scan < 3 && offset < docLength; offset = next.getEnd(), scan++) {
                                    next = document.findNodeAt(offset);
                                    if (next == null) {
                                        break;
                                    }
                                    if (next.getStart() == paragraph.getStart()) {
                                        break;
                                    }
                                    if (next instanceof Paragraph && paragraphContainsShapeLeaf((Paragraph) next)) {
                                        shapeParaStart = next.getStart();
                                        if (enableLog) {
                                            Log.w(TAG, "deleteText: SHAPE PARA PROTECTION Case2 - delete ["
                                                  + start + "," + end + "] removes '\\n' of para ["
                                                  + paragraph.getStart() + "," + paraEnd + "], shape para ["
                                                  + next.getStart() + "," + next.getEnd() + "] found at scan=" + scan);
                                        }
                                        shapeProtected = true;
                                        break;
                                    }
                                    // Only short paragraphs, such as a lone newline, are stepped
                                    // over. A longer one is still checked for a shape above before
                                    // the scan stops, so a shape right after a run of blank lines
                                    // is caught.
                                    if (next.getEnd() - next.getStart() > 2L) {
                                        break;
                                    }
                                }
                            }
                        }

                        if (shapeProtected && shapeParaStart >= 0L) {
                            long safeCursor = findSafeCursorBeforeShapeParagraphs(shapeParaStart);
                            if (enableLog) {
                                Log.w(TAG, "deleteText: ★ cursor skip to safe position: " + safeCursor
                                      + " (shapeParaStart=" + shapeParaStart + ")");
                            }
                            // The cursor moves but no text is removed, so the caller gets false.
                            // The finally block still runs and clears the delete range.
                            CursorState.getInstance().position = safeCursor;
                            return false;
                        }
                    }
                } catch (Exception e) {
                    if (enableLog) {
                        Log.w(TAG, "deleteText: shape paragraph protection check failed", e);
                    }
                }
            }

            // 0. 为布局器设置删除范围
            long[] delRange = new long[] { start, end };
            // Set before validation so the layouter sees the range. The finally block clears it on
            // every exit path.
            BoundaryProbe.setDeleteRange(delRange);
            if (enableLog) {
                Log.d(TAG, "deleteText: set delete range info for layouter - [" + start + ", " + end + "]");
            }

            // 2. 削除範囲を検証
            if (!validateDeleteRange(start, end)) {
                throw new TextEditException(
                        TextEditException.ErrorType.INVALID_DELETE_RANGE,
                        "Invalid delete range: start=" + start + ", end=" + end,
                        start, end);
            }

            // 1. 文档状态快照（用于回滚）
            beforeDeleteState = saveDocumentState();
            if (beforeDeleteState == null) {
                throw new TextEditException(
                        TextEditException.ErrorType.DOCUMENT_NOT_READY,
                        "Failed to save document state before delete operation",
                        start, end);
            }

            if (enableLog) {
                try {
                    // 검증: 삭제 전 문서 상태 확인
                    long lenBeforeDelete = getDocumentLength();
                    Document doc = document;
                    int paraCountBeforeDelete = doc != null ? doc.getParagraphCount(0L) : -1;

                    Log.w(TAG, "deleteText: ===== BEFORE DELETE MODEL UPDATE =====");
                    Log.w(TAG, "deleteText: docLength=" + lenBeforeDelete + ", paraCount=" + paraCountBeforeDelete);

                    // 삭제 범위 앞뒤 텍스트 확인
                    if (start > 0) {
                        // Clamped at 0. For start=3 this logs 3 characters, not 5.
                        long preStart = Math.max(0L, start - 5L);
                        String textBefore = getTextInRange(preStart, start);
                        Log.w(TAG, "deleteText: text BEFORE delete range (last 5 chars): '" +
                                   textBefore.replace("\n", "\\n") + "'");
                    }

                    String textToDelete = getTextInRange(start, end);
                    Log.w(TAG, "deleteText: text TO DELETE: '" +
                               (textToDelete.length() > 50 ? textToDelete.substring(0, 50) + "..." : textToDelete).replace("\n", "\\n") + "'");

                    if (end < lenBeforeDelete) {
                        // Clamped to the document length so the read never runs past the end.
                        long postEnd = Math.min(lenBeforeDelete, end + 5L);
                        String textAfter = getTextInRange(end, postEnd);
                        Log.w(TAG, "deleteText: text AFTER delete range (first 5 chars): '" +
                                   textAfter.replace("\n", "\\n") + "'");
                    }
                    Log.w(TAG, "deleteText: ===== END BEFORE DELETE =====");
                } catch (Exception e) {
                    Log.w(TAG, "deleteText: failed to log before-delete state", e);
                }
            }

            // 3. ドキュメントモデルを更新
            boolean updateSuccess = deleteFromDocumentModel(start, end);
            if (!updateSuccess) {
                throw new TextEditException(
                        TextEditException.ErrorType.MODEL_UPDATE_FAILED,
                        "Failed to update document model during delete operation",
                        start, end);
            }

            // 4. オフセットを原子的に同期
            // 如果子操作已经更新了 offset，则不再重复更新
            if (!Boolean.TRUE.equals(offsetsAlreadyUpdated.get())) {
                // Shifts offsets by deleteLength from start. It is skipped when a sub-operation on
                // this thread already did so, which would otherwise shift twice.
                try {
                    updateOffsetsAtomically(start, deleteLength, false);
                } catch (Exception e) {
                    throw new TextEditException(
                            TextEditException.ErrorType.OFFSET_UPDATE_FAILED,
                            "Failed to update offsets atomically",
                            start, end, e);
                }
            } else {
                // Already updated by sub-operation, skip to avoid double update
                if (enableLog) {
                    Log.d(TAG, "deleteText: skipping updateOffsetsAtomically (already updated by sub-operation)");
                }
            }
            // This reset is reached only on the success path. On a thrown exception the flag keeps
            // whatever value it had.
            offsetsAlreadyUpdated.set(false); // Reset for next operation

            // 5. ドキュメントレベルの一貫性を検証（繰り返し、リトライ用）
            boolean consistencyOk = false;
            // Up to 3 attempts. The first validates only around start; later attempts validate the
            // whole document. The loop stops at the first success, and unlocked stays true inside
            // try, so it never ends the loop early here.
            for (int i = 0; i < 3 && !consistencyOk && unlocked.get(); i++) {
                consistencyOk = (i == 0) ?
                                validateDocumentConsistencyAround(start) :
                                validateDocumentConsistency();

                if (!consistencyOk) {
                    if (enableLog) {
                        Log.w(TAG, "deleteText: document consistency validation failed, attempt "
                                   + (i+1) + "/3");

                    }

                    // A repair runs after attempts 1 and 2 only. A failure on attempt 3 goes
                    // straight to the exception below.
                    if (i < 2) { // 最後の試行でない場合のみ修復を試行
                        try {
                            fixOffsetInconsistencies();
                             Thread.yield();
                            } catch (Exception e) {
                            Log.w(TAG, "deleteText: failed to fix inconsistencies, retry " + (i + 1), e);
                        }
                    }
                }
            }

            // After 3 failed attempts this throws, and the catch below rolls back.
            if (!consistencyOk) {
                throw new TextEditException(
                        TextEditException.ErrorType.CONSISTENCY_VALIDATION_FAILED,
                        "Document consistency validation failed after 3 attempts",
                        start, end);
            }

            // 6. レイアウトを無効化マーク
            // 如果子操作已经触发了 markLayoutDirty，则不再重复触发
            if (!layoutDirtyAlreadyTriggered.get().booleanValue()) {

                try {
                    markLayoutDirty(start, deleteLength, true, start,end);
                } catch (Exception e) {
                    // レイアウト無効化の失敗はクリティカルではない
                    Log.w(TAG, "deleteText: failed to mark layout dirty, but operation succeeded", e);
                }
            } else {
                if (enableLog) {
                    Log.d(TAG, "deleteText: skipping markLayoutDirty (already triggered by sub-operation)");
                }
            }

            // This reset is likewise reached only after consistency passes.
            layoutDirtyAlreadyTriggered.set(false); // Reset for next operation

            // 7. カーソル状態をリセット
            CursorState.getInstance().reset();

            // 8. Undo/Redoスタックを更新
            updateUndoRedoState();

            if (enableLog) {
                Log.d(TAG, "deleteText: atomic delete operation completed successfully");
            }

            // Reached only after every step above has succeeded.
            return true;

        } catch (TextEditException e) {
            // Only CONSISTENCY_VALIDATION_FAILED and MODEL_UPDATE_FAILED roll back.
            // INVALID_DELETE_RANGE and DOCUMENT_NOT_READY are thrown before the model changes, and
            // OFFSET_UPDATE_FAILED returns false with no rollback.
            Log.e(TAG, "deleteText: " + e.getMessage(), e);

            // エラー解析後のデータ状態
            try {
                long currentLength = getDocumentLength();
                Document doc = document;
                int paragraphCount = doc != null ? doc.getParagraphCount(0L) : -1;
                Log.e(TAG, "deleteText: document state after error - length=" + currentLength +
                      ", paraCount=" + paragraphCount);
            } catch (Exception captureEx) {
                Log.e(TAG, "deleteText: failed to get document state after error", captureEx);
            }

            // エラー発生時のロールバック処理
            // CONSISTENCY_VALIDATION_FAILED 或 MODEL_UPDATE_FAILED 时回滚
            if (e.getErrorType() == TextEditException.ErrorType.CONSISTENCY_VALIDATION_FAILED ||
                e.getErrorType() == TextEditException.ErrorType.MODEL_UPDATE_FAILED) {
                // For the two rolled-back types the snapshot is never null here, because a null
                // snapshot throws DOCUMENT_NOT_READY before the model update.
                if (beforeDeleteState != null) {
                    Log.w(TAG, "deleteText: rolling back due to " + e.getErrorType());
                    try {
                        rollbackDocumentState(beforeDeleteState);

                        // 回滚後检查状态
                        long postRollbackLength = getDocumentLength();
                        Document doc = document;
                        int postRollbackParagraphCount = doc != null ? doc.getParagraphCount(0L) : -1;
                        Log.w(TAG, "deleteText: document state after rollback - length=" + postRollbackLength +
                              ", paraCount=" + postRollbackParagraphCount);

                        // 回滚后验证文档状态（如果文档结构被破坏，可能需要额外清理）
                        boolean postRollbackConsistency = validateDocumentConsistency();
                        // Consistency after rollback is only logged. The method still returns
                        // false.
                        if (!postRollbackConsistency) {
                            Log.e(TAG, "deleteText: CRITICAL - document consistency validation failed after rollback!");
                            Log.e(TAG, "deleteText: document may be corrupted, length=" + postRollbackLength);
                        } else {
                            Log.d(TAG, "deleteText: rollback successful, document consistency validated");
                        }
                    } catch (Exception rollbackEx) {
                        Log.e(TAG, "deleteText: CRITICAL - rollback failed!", rollbackEx);
                        // 回滚失败时，尝试清理可能损坏的文档状态
                        try {
                            // Last resort when rollback itself throws. The document content is
                            // cleared rather than left half-deleted.
                            clearDocumentContent();
                            Log.e(TAG, "deleteText: cleared document content after rollback failure");
                        } catch (Exception cleanupEx) {
                            Log.e(TAG, "deleteText: CRITICAL - cleanup also failed after rollback failure", cleanupEx);
                        }
                    }
                } else {
                    Log.e(TAG, "deleteText: CRITICAL - beforeState is null, cannot rollback!");
                }
            }

            return false;

        } catch (Exception e) {
            // Any other exception rolls back whenever a snapshot exists, whatever step it came
            // from. Before the snapshot, only logging happens.
            Log.e(TAG, "deleteText: unexpected error during atomic delete operation", e);

            // エラー解析後のデータ状態
            try {
                long currentLength = getDocumentLength();
                Document doc = document;
                int paragraphCount = doc != null ? doc.getParagraphCount(0L) : -1;
                Log.e(TAG, "deleteText: document state after unexpected error - length=" + currentLength +
                      ", paraCount=" + paragraphCount);
            } catch (Exception captureEx) {
                Log.e(TAG, "deleteText: failed to get document state after unexpected error", captureEx);
            }

            // 予期しない例外

            // まず取消処理を試みる
            if (beforeDeleteState != null) {
                Log.w(TAG, "deleteText: rolling back due to unexpected error");
                try {
                    rollbackDocumentState(beforeDeleteState);

                    // 회복后ステータス確認
                    long postRollbackLength = getDocumentLength();
                    Document doc = document;
                    int postRollbackParagraphCount = doc != null ? doc.getParagraphCount(0L) : -1;
                    Log.w(TAG, "deleteText: document state after rollback - length=" + postRollbackLength +
                          ", paraCount=" + postRollbackParagraphCount);

                    // 回滚後检查文档状态
                    boolean postRollbackConsistency = validateDocumentConsistency();
                    if (!postRollbackConsistency) {
                        Log.e(TAG, "deleteText: CRITICAL - document consistency validation failed after rollback!");
                        Log.e(TAG, "deleteText: document may be corrupted, length=" + postRollbackLength);
                    } else {
                        Log.d(TAG, "deleteText: rollback successful, document consistency validated");
                    }
                } catch (Exception rollbackEx) {
                    Log.e(TAG, "deleteText: CRITICAL - rollback failed!", rollbackEx);
                    // 回滚失败时，尝试清理可能损坏的文档状态
                    try {
                        clearDocumentContent();
                        Log.e(TAG, "deleteText: cleared document content after rollback failure");
                    } catch (Exception cleanupEx) {
                        Log.e(TAG, "deleteText: CRITICAL - cleanup also failed after rollback failure", cleanupEx);
                    }
                }
            } else {
                Log.e(TAG, "deleteText: CRITICAL - beforeState is null, cannot rollback!");
            }

            return false;
        } finally {
            // 削除範囲情報と ThreadLocal 状態を必ずクリア
            unlocked.set(false);
            // Runs on every exit, including the shape-guard return, so no stale delete range is
            // left for the layouter.
            clearDeleteRange();
            cleanupAfterOperation();
            if (enableLog) {
                Log.d(TAG, "deleteText: cleared delete range info and ThreadLocal state");
            }
        }
        }

    }


}
