package com.google.android.spw.system;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.wp.control.Word;

import app.edit.focus.EditorControl;

/**
 * The main control of an open Word document: the renderer whose overlay marks the found text on
 * its page, the dispatcher that tells the screen the format at the caret changed, and the source
 * of the document's lists (the editor host).
 */
public class MainControl {

    /** Draws over a page what is not part of the document. */
    public final class Overlay {
        private final Paint paint = new Paint();

        Overlay() {
            paint.setColor(0x55FFC107);
        }

        /** Marks the find hit when it lies on the page at pageIndex; zoom is the page's scale. */
        public void draw(Canvas canvas, int pageIndex, float zoom) {
            Word word = listSource.word;
            if (word == null || word.getFind().getPageIndex() != pageIndex) {
                return;
            }
            Rectangle hit = word.getFind().rect;
            if (hit != null && hit.width > 0 && hit.height > 0) {
                canvas.drawRect(hit.x * zoom, hit.y * zoom, (hit.x + hit.width) * zoom, (hit.y + hit.height) * zoom, paint);
            }
        }
    }

    /** The page renderer and its overlay. */
    public final class Renderer {
        private final Overlay overlay = new Overlay();

        public Overlay getOverlay() {
            return overlay;
        }
    }

    /** Passes a change of the caret's format on to the screen. */
    public final class ActionDispatcher {
        public void dispatch(Object param, boolean immediate) {
            listSource.dispatchAction(20, param);
        }
    }

    public final Renderer renderer = new Renderer();
    public final ActionDispatcher actionDispatcher = new ActionDispatcher();
    /** The editor host; it holds the document's lists. */
    public final EditorControl listSource;

    public MainControl(EditorControl host) {
        this.listSource = host;
    }
}
