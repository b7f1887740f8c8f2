package app.render;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.android.spw.system.ReaderControl;

import app.shape.SymbolShape;

/** Draws the parts of shapes on a Word page that are not pictures. */
public final class ShapeRendererUtil {

    private ShapeRendererUtil() {
    }

    /**
     * Draws a picture symbol's own marks into rect. The model keeps a symbol as its picture alone
     * (no fill or outline), and the picture is drawn by PictureKit after this, so there is nothing
     * more to draw.
     */
    public static void drawSymbol(Canvas canvas, ReaderControl control, int pageIndex, SymbolShape symbol, Rect rect, float zoom) {
    }
}
