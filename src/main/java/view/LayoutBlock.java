package view;

/** A layout finished piece by piece on a background thread (see app.layout.LayoutWorker). */
public interface LayoutBlock {
    /** The layout is being changed on another thread just now. */
    boolean isBusy();

    boolean hasPendingWork();

    /** Lays out the next piece. */
    void doWork();
}
