/*
 * Deletes one named file from the app's private storage for a given context; delete is
 * synchronized on each instance.
 */
package app.zenmerex;

import android.content.Context;

import java.util.HashMap;

public final class FileDeleter {
    public final static HashMap registry = new HashMap<>();
    public final Context context;
    public final String fileName;

    public FileDeleter(final Context context, final String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public synchronized void delete() {
        this.context.deleteFile(this.fileName);
    }
}
