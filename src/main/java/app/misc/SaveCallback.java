package app.misc;

/** Told when an {@link EditModule} has finished writing a document's edits to its file. */
public interface SaveCallback {
    void onFinished();
}
