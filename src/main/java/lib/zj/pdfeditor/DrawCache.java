package lib.zj.pdfeditor;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ink.InkStroke;

/**
 * The doodle strokes drawn on the reader's pages and not yet written into the document, per
 * page, with the order they were drawn in for undo and the undone ones for redo.
 */
public final class DrawCache {
    public static final HashMap<Integer, List<InkStroke>> HM = new HashMap<>();
    public static final ArrayList<InkStroke> undoList = new ArrayList<>();
    public static final ArrayList<InkStroke> redoList = new ArrayList<>();
    /** The page each stroke was drawn on. */
    public static final HashMap<InkStroke, Integer> strokePages = new HashMap<>();

    private DrawCache() {
    }

    public static boolean checkUndo() {
        return !undoList.isEmpty();
    }

    public static boolean checkRedo() {
        return !redoList.isEmpty();
    }

    /** Forgets the undone strokes. */
    public static void reset() {
        redoList.clear();
    }

    /** Writes every cached stroke into the document as ink, then empties the cache. */
    public static synchronized boolean saveCache(Context context, ZjPDFCore core) {
        for (java.util.Map.Entry<Integer, List<InkStroke>> entry : HM.entrySet()) {
            List<InkStroke> strokes = entry.getValue();
            if (strokes.isEmpty()) {
                continue;
            }
            PointF[][] arcs = new PointF[strokes.size()][];
            int[] colors = new int[strokes.size()];
            float[] alphas = new float[strokes.size()];
            for (int i = 0; i < strokes.size(); i++) {
                InkStroke s = strokes.get(i);
                arcs[i] = s.points.toArray(new PointF[0]);
                colors[i] = s.color & 0xffffff;
                alphas[i] = ((s.color >>> 24) & 0xff) / 255f;
            }
            core.addInkAnnotation(entry.getKey(), arcs, colors, alphas);
        }
        HM.clear();
        undoList.clear();
        redoList.clear();
        strokePages.clear();
        return true;
    }
}
