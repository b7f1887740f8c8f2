package app.render;

import android.graphics.Paint;

/**
 * The drawing defaults shared by the Office page views: one anti-aliased paint that borders,
 * layers and pictures draw with (getPaint; callers reset what they change), or a fresh copy of
 * it (create).
 */
public final class DefaultOptions {

    public static final DefaultOptions INSTANCE = new DefaultOptions();

    /** The same object under the name the text leaves use. */
    public static final DefaultOptions instance = INSTANCE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private DefaultOptions() {
    }

    public Paint getPaint() {
        return paint;
    }

    public Paint create() {
        return new Paint(paint);
    }
}
