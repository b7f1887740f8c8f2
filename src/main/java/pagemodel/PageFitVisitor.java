package pagemodel;

/**
 * How the reader fits pages to its view.
 */
public enum PageFitVisitor {
    /** Pages as wide as the view. */
    WIDTH
}
