package config;

/**
 * Switches of the Word viewer's behaviour: whether pages are fitted to the view, how a double tap
 * zooms, and where the selection handles are anchored on the selected text.
 */
public final class FeatureFlags {

    /** The fit zoom fits the whole page into the view (else its width). */
    public static boolean fitToView = true;

    /** A double tap goes back to the fit zoom (else it zooms in on the tap). */
    public static boolean zoomFitOnDoubleTap = false;

    /** Selection handles hang from the top of the line (else from its bottom). */
    public static boolean handleAtTop = false;

    /** The start edge of a selection is taken at the bottom of its range. */
    public static boolean startEdgeAtBottom = false;

    /** The start handle is drawn above the selection. */
    public static boolean startHandleAbove = false;

    private FeatureFlags() {
    }
}
