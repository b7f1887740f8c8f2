package lib.zj.pdfeditor;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A page's text grouped into lines and blocks of lines, built by {@link ZjPDFCore#textGroup}.
 * A line takes words lying on its baseline and close to its end; blocks gather lines.
 */
public class TextGroup {
    public TextChar headChar;
    public TextChar tailChar;
    public ArrayList<TextLine> lines;
    public ArrayList<TextBlock> blocks;
    public TextLine currentLine;

    /** Ends the line being built and keeps it. */
    public void flushCurrentLine() {
        if (currentLine != null && !currentLine.chars.isEmpty()) {
            currentLine.initialBounds = new RectF(currentLine.bounds);
            lines.add(currentLine);
        }
        currentLine = null;
    }

    /** Recomputes the bounds of block {@code index}, or of every block for -1. */
    public void refreshBlock(int index) {
        if (index >= 0 && index < blocks.size()) {
            blocks.get(index).updateBounds();
        } else if (index == -1) {
            for (TextBlock block : blocks) {
                block.updateBounds();
            }
        }
    }

    /** Puts the lines of each block in reading order: top to bottom, then left to right. */
    public void alignLines() {
        for (TextBlock block : blocks) {
            Collections.sort(block.lines, (a, b) -> {
                int byTop = Float.compare(a.bounds.top, b.bounds.top);
                return byTop != 0 ? byTop : Float.compare(a.bounds.left, b.bounds.left);
            });
        }
    }

    /** Sets the head and tail marks at the start of the first block and the end of the last. */
    public void addBounds() {
        if (blocks.isEmpty()) {
            return;
        }
        RectF first = blocks.get(0).bounds;
        RectF last = blocks.get(blocks.size() - 1).bounds;
        headChar = new TextChar(first.left, first.top, first.left, first.top, '\u0000');
        tailChar = new TextChar(last.right, last.bottom, last.right, last.bottom, '\u0000');
    }

    /** One line of text. */
    public static class TextLine {
        public final ArrayList<TextChar> chars = new ArrayList<>();
        /** Box of all the line's characters, grown when lines merge. */
        public RectF bounds = new RectF();
        public RectF initialBounds;
        /** Box of the line's valid characters as first appended. */
        public RectF stringBounds = new RectF();
        /** Box of the line's widest word. */
        public RectF wordBounds = new RectF();
        /** Box of the line's first character. */
        public RectF startBounds = new RectF();
        /** Character height of the line's first word, rounded: lines of one font share it. */
        public int font = -1;

        /** Appends a word if it lies on this line and close after its end. */
        public boolean tryAppend(TextChar[] word) {
            if (word == null || word.length == 0) {
                return false;
            }
            RectF box = new RectF(word[0]);
            for (TextChar c : word) {
                box.union(c);
            }
            if (!chars.isEmpty()) {
                float overlap = Math.min(bounds.bottom, box.bottom) - Math.max(bounds.top, box.top);
                float height = Math.min(bounds.height(), box.height());
                float gap = box.left - bounds.right;
                if (overlap < height / 2 || gap > 2 * Math.max(bounds.height(), box.height()) || box.right < bounds.left) {
                    return false;
                }
            } else {
                bounds.set(box);
                stringBounds.set(box);
                startBounds.set(word[0]);
                font = Math.round(box.height());
            }
            for (TextChar c : word) {
                chars.add(c);
                if (!c.isInvalid) {
                    stringBounds.union(c);
                }
            }
            bounds.union(box);
            if (box.width() > wordBounds.width()) {
                wordBounds.set(box);
            }
            return true;
        }
    }

    /** Lines that read as one paragraph. */
    public static class TextBlock {
        public final ArrayList<TextLine> lines = new ArrayList<>();
        public RectF bounds = new RectF();
        public boolean merged;
        public int lineCount;

        public void updateBounds() {
            if (lines.isEmpty()) {
                return;
            }
            bounds = new RectF(lines.get(0).bounds);
            for (TextLine line : lines) {
                bounds.union(line.bounds);
            }
        }
    }
}
