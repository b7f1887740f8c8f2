package lib.zj.pdfeditor;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * An annotation or an image of a page, with its box in page units. Images carry the ids the
 * library needs to move, turn or delete them.
 */
public class Annotation extends RectF {
    /** Kinds of annotation, in the order of the flags that select them (1 shl ordinal). */
    public enum AnnotationType {
        TEXT, LINK, FREETEXT, LINE, SQUARE, CIRCLE, POLYGON, POLYLINE, HIGHLIGHT, UNDERLINE,
        SQUIGGLY, STRIKEOUT, STAMP, CARET, INK, POPUP, FILEATTACHMENT, SOUND, MOVIE, WIDGET,
        SCREEN, PRINTERMARK, TRAPNET, WATERMARK, A3D, IMAGE, UNKNOWN
    }

    public final AnnotationType type;
    private final int imgRenderObjID;
    private final int imgIndex;
    private final String imgName;
    private Matrix matrix;

    public Annotation(float left, float top, float right, float bottom, int type) {
        this(left, top, right, bottom, type, -1, -1, null);
    }

    public Annotation(float left, float top, float right, float bottom, int type, int imgRenderObjID, int imgIndex, String imgName) {
        super(left, top, right, bottom);
        AnnotationType[] types = AnnotationType.values();
        this.type = type >= 0 && type < types.length ? types[type] : AnnotationType.UNKNOWN;
        this.imgRenderObjID = imgRenderObjID;
        this.imgIndex = imgIndex;
        this.imgName = imgName;
    }

    public int getImgRenderObjID() {
        return imgRenderObjID;
    }

    public int getImgIndex() {
        return imgIndex;
    }

    public String getImgName() {
        return imgName;
    }

    /** Holds the matrix that the image is being moved, scaled or turned with. */
    public void setMatrixValue(Matrix matrix) {
        this.matrix = matrix;
    }
}
