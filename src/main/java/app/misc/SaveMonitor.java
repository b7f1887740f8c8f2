package app.misc;

import model.Document;

/**
 * What an {@link EditModule} asks of the editor while it saves: whether to log each step, the
 * document being saved, and a signal that the save has started.
 */
public interface SaveMonitor {
    boolean isDebugLogging();

    Document getDocument();

    void onSaveStarted();
}
