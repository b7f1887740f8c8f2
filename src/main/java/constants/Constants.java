package constants;

/**
 * Settings of the Word viewer and editor: the page list's gap and fallback page size in pixels,
 * its zoom limits, the twips-to-pixels scale of the document model (1440 twips an inch shown at
 * 96 dpi) and switches that turn editing or saving off.
 */
public final class Constants {

    /** Twips to pixels: 96 / 1440. */
    public static final float scale = 96f / 1440f;

    /** An A4 page (11906 x 16838 twips) in pixels, used before a page is measured. */
    public static final float defaultPageWidth = 11906 * scale;
    public static final float defaultPageHeight = 16838 * scale;

    /** Points to pixels: 96 / 72. */
    public static final float pointToPixel = 96f / 72f;

    /** The default tab stop, half an inch (720 twips), in pixels. */
    public static final float tabWidth = 720 * scale;

    /** Pixels between two pages of the list. */
    public static final int pageGap = 8;

    /** The largest fit zoom, in ten-thousandths (30000 is 3x). */
    public static final float maxZoom = 30000f;

    /** The smallest zoom a pinch reaches; the page list sets it from its fit zoom. */
    public static float minZoom = 0.5f;

    public static boolean debug = false;

    public static boolean editingDisabled = false;

    public static boolean saveDisabled = false;

    private Constants() {
    }
}
