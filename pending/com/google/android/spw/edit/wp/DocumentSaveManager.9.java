package com.google.android.spw.edit.wp;
import android.util.Log;

import edit.EditOperation;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STLineSpacingRule;

public class DocumentSaveManager {
    private final boolean enableLog;

    /**
     * Result of locating the split target: the paragraph, a character offset into its run text,
     * and whether the new paragraph goes before it rather than after.
     */
    public static final class LocatedParagraph {
        public final XWPFParagraph paragraph;
        public final int insertPos;
        public final boolean insertBefore;

        public LocatedParagraph(XWPFParagraph paragraph, int insertPos, boolean insertBefore) {
            this.paragraph = paragraph;
            this.insertPos = insertPos;
            this.insertBefore = insertBefore;
        }
    }

    /**
     * Splits a paragraph for a paragraph-break edit by inserting a new paragraph before or after
     * the located target. If the target can't be located, the position is invalid, or anything
     * throws, it falls back to processNewlineInsert on the caller's paragraph instead.
     */
    private void processParagraphSplit(XWPFParagraph paragraph, List<XWPFRun> runs,
                                       EditOperation op, Integer precomputedInsertPos) {
        XWPFDocument doc = paragraph.getDocument();
        if (doc == null) {
            if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: document null, fallback to <w:br/>");
            processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
            return;
        }
        final String before = op.beforeText;
        final String after = op.afterText;
        final boolean hasUniq = (before != null && !before.isEmpty())
                || (after != null && !after.isEmpty());

        // The anchor search runs only when beforeText or afterText is non-empty. Otherwise the
        // hint search is used directly, and the log reports ABSENT rather than MISS.
        boolean anchorTried = hasUniq;
        LocatedParagraph located = anchorTried
                ? locateParagraphByAnchor(doc, before, after, op.hintIndex) : null;
        if (located == null) {
            if (this.enableLog) {
                Log.w("BugTrace", "processParagraphSplit: anchor " + (anchorTried ? "MISS" : "ABSENT")
                        + ", try hint fallback before='"
                        + (before == null ? "" : before.replace("\n", "\\n"))
                        + "', after='"
                        + (after == null ? "" : after.replace("\n", "\\n")) + "'");
            }
            located = locateParagraphByHint(doc, op, before, after, precomputedInsertPos);
            if (located == null) {
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: hint fallback failed, fallback to <w:br/>"
                        + " hintIdx=" + op.hintIndex + ", precomputedPosition=" + precomputedInsertPos);
                processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
                return;
            }
        }
        if (this.enableLog) {
            Log.w("BugTrace", "processParagraphSplit: anchor HIT paragraph"
                    + ", insertPos=" + located.insertPos + ", insertBefore=" + located.insertBefore
                    + ", before='"
                    + (before == null ? "" : before.replace("\n", "\\n")) + "', after='"
                    + (after == null ? "" : after.replace("\n", "\\n")) + "'");
        }

        XWPFParagraph targetPara = located.paragraph;
        // Reuses the caller's run list only when the target is the caller's paragraph. Runs are
        // later matched by identity, so these must be the same run objects the target paragraph
        // holds.
        List<XWPFRun> splitRuns = (targetPara == paragraph) ? runs : targetPara.getRuns();
        int insertPos = located.insertPos;
        boolean insertBefore = located.insertBefore;

        if (insertPos < 0) {
            if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: INVALID position, fallback to <w:br/>");
            processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
            return;
        }

        XmlCursor cursor = null;
        try {
            cursor = targetPara.getCTP().newCursor();
            if (!insertBefore) {
                // Move past the target paragraph so the new one is inserted after it.
                if (!cursor.toNextSibling()) {
                    // The target has no following sibling, so the cursor moves to its end token
                    // and one token further, to just past the paragraph's close.
                    cursor.toEndToken();
                    cursor.toNextToken();
                }
            }

            XWPFParagraph newPara = doc.insertNewParagraph(cursor);
            if (newPara == null) {
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: insertNewParagraph returned null, fallback");
                processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
                return;
            }
            // These run counts only feed the log line below.
            int sizeAfterInsert = newPara.getRuns().size();
            try {
                if (targetPara.getCTP().isSetPPr()) {
                    // The copied pPr keeps the target's style, alignment and spacing on the new
                    // paragraph.
                    newPara.getCTP().setPPr((CTPPr) targetPara.getCTP().getPPr().copy());
                } else {
                    try {
                        CTSpacing ctSp = newPara.getCTP().addNewPPr().addNewSpacing();
                        // In OOXML an auto line rule measures line in 240ths of a line, so 240 is
                        // single spacing. With before and after set to 0, the new paragraph has no
                        // extra gap.
                        ctSp.setLine(BigInteger.valueOf(240L));
                        ctSp.setLineRule(STLineSpacingRule.AUTO);
                        ctSp.setBefore(BigInteger.ZERO);
                        ctSp.setAfter(BigInteger.ZERO);
                        if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: targetPara has NO pPr, constructed fallback compact spacing (line=240 auto, before=0, after=0) for newPara to match in-memory render");
                    } catch (Throwable ce) { Log.w("BugTrace", "processParagraphSplit: fallback spacing construct failed", ce); }
                }
            } catch (Throwable t) {
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: clone pPr failed (non-fatal)", t);
            }
            int sizeAfterClonePPr = newPara.getRuns().size();
            if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: runsAfterInsert=" + sizeAfterInsert
                    + ", runsAfterClonePPr=" + sizeAfterClonePPr);

            // A head insert leaves the new paragraph empty and moves no runs out of the target.
            if (insertBefore) {
                writeParagraphMarkFontSize(newPara, op);
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: HEAD-INSERT done, empty newPara before target"
                        + ", targetRange=[" + targetPara.getText().length() + " chars]");
                return;
            }

            String afterText = op.afterText;
            // Runs are split only when there is text after the break. Otherwise the branch at the
            // end adds an empty paragraph after the target.
            if (afterText != null && !afterText.isEmpty()) {
            // Find the run holding insertPos and the offset inside that run.
            long totalLen = 0;
            int splitRunIdx = -1;
            int posInRun = 0;
            for (int i = 0; i < splitRuns.size(); i++) {
                XWPFRun r = splitRuns.get(i);
                String t = r.text();
                int len = t != null ? t.length() : 0;
                // Using >= means an offset on a run boundary picks the earlier run at its end.
                // With runs "ab","cd", insertPos 2 gives run 0 with posInRun 2, and insertPos 0
                // gives run 0 with posInRun 0.
                if (totalLen + len >= insertPos) {
                    splitRunIdx = i;
                    posInRun = (int) (insertPos - totalLen);
                    break;
                }
                totalLen += len;
            }
            // When insertPos exceeds the total run text, the new paragraph stays empty but keeps
            // its copied pPr.
            if (splitRunIdx < 0) {
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: insertPos " + insertPos
                        + " beyond totalLen " + totalLen + ", newPara left empty");
                return;
            }

            ArrayList<XWPFRun> movedRuns = new ArrayList<>();
            String splitText = splitRuns.get(splitRunIdx).text();
            if (splitText == null) {
                splitText = "";
            }
            boolean consumeBr;
            if (posInRun > 0 && posInRun < splitText.length()) {
                String beforePart = splitText.substring(0, posInRun);
                String afterPart = splitText.substring(posInRun);
                // The tail is only line breaks: the paragraph split replaces them.
                consumeBr = !afterPart.isEmpty();
                for (int i = 0; i < afterPart.length(); i++) {
                    char ch = afterPart.charAt(i);
                    if (ch != '\n' && ch != '\r') {
                        consumeBr = false;
                        break;
                    }
                }
                boolean beforeHasNoBreak = true;
                for (int i = 0; i < beforePart.length(); i++) {
                    char ch = beforePart.charAt(i);
                    if (ch == '\n' || ch == '\r') {
                        beforeHasNoBreak = false;
                        break;
                    }
                }
                XWPFRun splitRun = splitRuns.get(splitRunIdx);
                splitRun.setText(beforePart, 0);
                // The break elements are dropped only when the tail is all line breaks and the
                // head has none. In every other case the tail text goes into a new run that copies
                // the split run's attributes.
                if (consumeBr && beforeHasNoBreak) {
                    int brCount = countBrElements(splitRun);
                    removeAllBrElements(splitRun);
                    if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: consume <w:br/> into hard-split, brCount="
                            + brCount + ", afterLen=" + afterPart.length()
                            + ", beforeText='" + beforePart.replace("\n", "\\n") + "'");
                } else {
                    XWPFRun tailRun = newPara.createRun();
                    copyRunAttributes(splitRun, tailRun);
                    tailRun.setText(afterPart, 0);
                }
                for (int i = splitRunIdx + 1; i < splitRuns.size(); i++) {
                    movedRuns.add(splitRuns.get(i));
                }
            } else {
                // At posInRun 0 the whole split run moves. At the run's end, moving starts with
                // the next run. With "ab","cd" and insertPos 2, only "cd" moves.
                int from = posInRun <= 0 ? splitRunIdx : splitRunIdx + 1;
                for (int i = from; i < splitRuns.size(); i++) {
                    movedRuns.add(splitRuns.get(i));
                }
                consumeBr = false;
            }

            int movedCount = 0;
            int degradedCount = 0;
            for (XWPFRun run : movedRuns) {
                XmlObject srcCtr = run.getCTR();
                if (srcCtr == null) continue;
                try {
                    // Copying the whole run XML keeps drawings, breaks and tabs. Creating the run
                    // through newPara keeps POI's run list in step with the XML.
                    newPara.createRun().getCTR().set(srcCtr.copy());
                    movedCount++;
                } catch (Throwable copyError) {
                    Log.e("BugTrace",
                            "processParagraphSplit: createRun+copy CRITICAL failure for a run; degraded to text-only copy \u2014 non-text XML children (drawing/br/tab) MAY BE LOST",
                            copyError);
                    degradedCount++;
                    try {
                        XWPFRun textRun = newPara.createRun();
                        copyRunAttributes(run, textRun);
                        String runText = run.text();
                        if (runText != null && !runText.isEmpty()) {
                            textRun.setText(runText, 0);
                        }
                    } catch (Throwable ignored) { }
                }
            }
            if (this.enableLog) {
                Log.w("BugTrace", "processParagraphSplit: moved " + movedCount + "/" + movedRuns.size()
                        + " runs via createRun+CTR.copy (POI cache synced, preserves drawing/br/tab)"
                        + (degradedCount > 0 ? ", DEGRADED=" + degradedCount + " run(s) text-only" : ""));
            }

            // Remove the moved runs from the target paragraph, last index first.
            List<XWPFRun> targetRuns = targetPara.getRuns();
            // Identity matching ensures only these exact run objects are removed, never runs that
            // merely compare equal.
            IdentityHashMap<XWPFRun, Boolean> movedSet = new IdentityHashMap<>();
            for (XWPFRun run : movedRuns) {
                movedSet.put(run, Boolean.TRUE);
            }
            List<Integer> removeIndices = new ArrayList<>();
            for (int i = 0; i < targetRuns.size(); i++) {
                if (movedSet.containsKey(targetRuns.get(i))) {
                    removeIndices.add(i);
                }
            }
            // Removing from the highest index down keeps the remaining indices valid.
            for (int i = removeIndices.size() - 1; i >= 0; i--) {
                int index = removeIndices.get(i);
                try {
                    targetPara.removeRun(index);
                } catch (Throwable ignored) { }
            }

            // The expected count is one per moved run, plus the tail run created when a mid-run
            // split did not consume the breaks.
            int expectedRuns = movedRuns.size();
            if (posInRun > 0 && posInRun < splitText.length() && !consumeBr) {
                expectedRuns++;
            }
            int preTextRuns = newPara.getRuns().size();
            int purged = purgeExtraRuns(newPara, expectedRuns);
            int newParaRuns = 0;
            String newParaText = "";
            try {
                newParaRuns = newPara.getRuns().size();
                String text = newPara.getText();
                if (text != null) {
                    newParaText = text;
                }
            } catch (Throwable ignored) { }
            if (this.enableLog) {
                Log.w("BugTrace", "processParagraphSplit: DONE insertPos=" + insertPos
                        + ", splitRunIdx=" + splitRunIdx + ", posInRun=" + posInRun
                        + ", movedRuns=" + movedRuns.size()
                        + ", targetPara==paragraph? " + (targetPara == paragraph)
                        + ", expectedRuns=" + expectedRuns + ", preTextRuns=" + preTextRuns
                        + ", purged=" + purged + ", newParaRuns=" + newParaRuns
                        + ", newParaText='" + newParaText.replace("\n", "\\n") + "'");
                try {
                    // The size is -1 when the paragraph has no document.
                    int poiParaSize = paragraph.getDocument() != null
                            ? paragraph.getDocument().getParagraphs().size() : -1;
                    Log.w("BugTrace", "processParagraphSplit SAVE_SPLIT_OK hintIdx=" + op.hintIndex
                            + " insertBefore=" + insertBefore + " poiParaSize=" + poiParaSize);
                } catch (Throwable ignored) { }
            }
            } else {
                writeParagraphMarkFontSize(newPara, op);
                if (this.enableLog) Log.w("BugTrace", "processParagraphSplit: TAIL-INSERT done, empty newPara after target"
                        + " (skip run-split to avoid POI getText/getRuns length mismatch)"
                        + ", targetRunsSize=" + splitRuns.size() + ", insertPosClaimed=" + insertPos);
            }
        } catch (Throwable ex) {
            Log.e("BugTrace", "processParagraphSplit: error, fallback to <w:br/>", ex);
            processNewlineInsert(paragraph, runs, op, precomputedInsertPos);
        } finally {
            // The cursor is disposed on every exit, including the early returns and the fallback.
            if (cursor != null) {
                try {
                    cursor.dispose();
                } catch (Throwable ignored) { }
            }
        }
    }

}
