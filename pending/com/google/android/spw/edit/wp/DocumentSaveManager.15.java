package com.google.android.spw.edit.wp;
import android.util.Log;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public class DocumentSaveManager {
    private static final String TAG;
    
    private final boolean enableLog;

    
    private DocumentSaveManager() {
        enableLog = false;
    }

    /**
     * Lazily created shared instance.
     */
    public static final class Holder {
        public static final DocumentSaveManager INSTANCE = new DocumentSaveManager(0);
    }

    /**
     * Paragraph match: paragraph index, character offset and the matched paragraph.
     */
    public static final class ParagraphMatch {
        public final int paragraphIndex;
        
        public final long charOffset;
        
        public final XWPFParagraph paragraph;

        public ParagraphMatch(int paragraphIndex, long charOffset, XWPFParagraph paragraph) {
            this.paragraphIndex = paragraphIndex;
            this.charOffset = charOffset;
            this.paragraph = paragraph;
        }
    }

    /**
     * Paragraph together with an index and a flag.
     */
    public static final class ParagraphEntry {
        public final XWPFParagraph paragraph;

        public final int index;

        public final boolean flag;

        public ParagraphEntry(XWPFParagraph paragraph, int index, boolean flag) {
            this.paragraph = paragraph;
            this.index = index;
            this.flag = flag;
        }
    }

    
    // ============================================================================
    // Operation Verification
    // ============================================================================
    
    /**
     * Verifies an edit operation result: checks whether the intended text/join actually landed in the document.
     *
     * @param document XWPFDocument (post-apply).
     * @param operation the edit operation to verify.
     * @return true = op confirmed landed (or verification skipped); false = verification failed.
     */
    public boolean verifyOperationResult(XWPFDocument document, operations.EditOperation operation) {
        // Null inputs count as passed, as do unverifiable cases below, so a false result always
        // means a search ran and found nothing.
        if (document == null || operation == null) return true;

        try {
            switch (operation.type) {
                case (short) 0x4000: {
                    // INSERT verify
                    String visible = operation.insertedText;
                    // Nothing usable to build a search pattern from: skip verification.
                    if (visible == null || visible.isEmpty()
                            || "\n".equals(visible) || "\r\n".equals(visible)
                            || operation.mergedInsert) {
                        return true;
                    }
                    String swallow = operation.textAfter;
                    // The length test runs on the untrimmed text, so whitespace-padded text can
                    // pass it and then trim to almost nothing, leaving the pattern as mainly the
                    // inserted tail.
                    if (swallow == null || swallow.length() < 3) {
                        return true;
                    }
                    // Pattern = end of the inserted text + start of the (trimmed) following text.
                    String swallowSafe = swallow.trim();
                    // Example: inserted "hello world" with following text "  next line" gives
                    // vPart "world", sPart "next ", pattern "worldnext ".
                    String vPart = visible.length() > 5
                            ? visible.substring(visible.length() - 5)
                            : visible;
                    String sPart = swallowSafe.length() > 5
                            ? swallowSafe.substring(0, 5)
                            : swallowSafe;
                    String pattern = vPart + sPart;
                    String nPattern = normalizeText(pattern);

                    // Only top-level body paragraphs are searched and each is matched on its own,
                    // so tables are skipped and text split across paragraphs fails verification.
                    for (IBodyElement element : document.getBodyElements()) {
                        if (!(element instanceof XWPFParagraph)) continue;
                        String paraText = getParagraphText((XWPFParagraph) element);
                        // The raw pattern is tried first; a hit on the normalized forms is
                        // accepted as well.
                        if (paraText.contains(pattern)
                                || normalizeText(paraText).contains(nPattern)) {
                            if (enableLog) Log.d(TAG,
                                    "verifyOperationResult: \u2713 INSERT verified - pattern '"
                                            + pattern + "' found");
                            return true;
                        }
                    }

                    // This block only logs; the result is false whichever way it goes.
                    if (enableLog) {
                        Log.w(TAG,
                                "verifyOperationResult: \u2717 INSERT verification FAILED - pattern '"
                                        + pattern + "' not found in any paragraph");
                        // Diagnostic: check whether only the normalized pattern matches.
                        try {
                            String nP = normalizeText(pattern);
                            for (IBodyElement element : document.getBodyElements()) {
                                if (!(element instanceof XWPFParagraph)) continue;
                                String pt = getParagraphText((XWPFParagraph) element);
                                if (pt != null && normalizeText(pt).contains(nP)) {
                                    Log.w("BugTrace",
                                            "verifyOperationResult: INSERT MISS but NORMALIZED hit."
                                                    + " rawPattern.len=" + pattern.length() + ", nPattern.len=" + nP.length() + " \u2192 char-normalize gap suspected here");
                                    break;
                                }
                            }
                        } catch (Throwable ignored) { // diagnostics only; errors do not affect the result
                        }
                    }
                    return false;
                }

                case (short) 0x4001: {
                    // DELETE verify
                    String fileText = operation.deletedText;
                    // Short or newline-only deletions are not verified.
                    if (operation.mergedDelete
                            || "\n".equals(fileText) || "\r\n".equals(fileText)
                            || fileText == null || fileText.isEmpty()
                            || fileText.length() < 3) {
                        return true;
                    }
                    String before = operation.textBefore;
                    String after = operation.textAfter;
                    if (before == null || before.length() < 3
                            || after == null || after.length() < 3) {
                        return true;
                    }

                    // Example: before "abcdefg" and after "\nxyz12" give bPart "cdefg", aPart
                    // "\nxyz1" and, with breaks removed, joinPattern "cdefgxyz1".
                    String bPart = before.length() > 5
                            ? before.substring(before.length() - 5)
                            : before;
                    String aPart = after.length() > 5
                            ? after.substring(0, 5)
                            : after;
                    // Join pattern without line breaks: the text before and after should now be adjacent.
                    String joinPattern = (bPart + aPart)
                            .replace("\r\n", "")
                            .replace("\n", "")
                            .replace("\r", "");
                    // Removing breaks can shrink the join below four characters, e.g. before
                    // "a\r\n" and after "\r\nb" leave "ab"; such joins are not verified.
                    if (joinPattern.length() < 4) {
                        return true;
                    }
                    String nJoin = normalizeText(joinPattern);

                    for (IBodyElement element : document.getBodyElements()) {
                        if (!(element instanceof XWPFParagraph)) continue;
                        // DELETE also strips newline from paragraph text before contains.
                        String paraText = getParagraphText((XWPFParagraph) element)
                                .replace("\r\n", "")
                                .replace("\n", "")
                                .replace("\r", "");
                        if (paraText.contains(joinPattern)
                                || normalizeText(paraText).contains(nJoin)) {
                            if (enableLog) Log.d(TAG,
                                    "verifyOperationResult: \u2713 DELETE verified - join pattern '"
                                            + joinPattern + "' found (before+after now adjacent)");
                            return true;
                        }
                    }

                    if (enableLog) {
                        Log.w(TAG,
                                "verifyOperationResult: \u2717 DELETE verification FAILED - join pattern '"
                                        + joinPattern + "' not found");
                        // Diagnostic: check whether only the normalized join pattern matches.
                        try {
                            String nJ = normalizeText(joinPattern);
                            for (IBodyElement element : document.getBodyElements()) {
                                if (!(element instanceof XWPFParagraph)) continue;
                                String pt = getParagraphText((XWPFParagraph) element)
                                        .replace("\r\n", "").replace("\n", "").replace("\r", "");
                                if (normalizeText(pt).contains(nJ)) {
                                    Log.w("BugTrace",
                                            "verifyOperationResult: DELETE MISS but NORMALIZED hit. rawJoin.len=" + joinPattern.length() + ", nJoin.len=" + nJ.length() + " \u2192 char-normalize gap suspected here");
                                    break;
                                }
                            }
                        } catch (Throwable ignored) { // diagnostics only; errors do not affect the result
                        }
                    }
                    return false;
                }

                default:
                    return true;  // other operation types are not verified
            }
        } catch (Exception e) {
            // Verification errors never block the operation.
            if (enableLog) Log.w(TAG, "verifyOperationResult: verification exception, defaulting to pass", e);
            return true;
        }
    }
}
