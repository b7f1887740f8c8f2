package app.misc;

import android.content.Context;

import com.google.android.spw.system.ReaderControl;

import java.io.File;
import java.util.List;

import undo.EditOperation;

/**
 * The Word editing module: saves a document's recorded edit operations into its file, creates
 * empty documents and gives the text editor for an open document.
 */
public interface EditModule {
    void saveDocument(String filePath, List<EditOperation> editOperations, SaveCallback saveCallback, SaveMonitor saveMonitor);

    void createEmptyDocx(Context context, DocxTemplate template, EditModuleCallback callback);

    TextEditor createTextEditManager(ReaderControl readerControl);

    /** Told whether creating a document through the module succeeded. */
    interface EditModuleCallback {
        void onCreateSuccess(File docx);

        void onCreateFail(Exception e);
    }
}
