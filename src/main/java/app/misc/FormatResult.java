package app.misc;

import java.util.List;

import undo.EditOperation;

/**
 * The outcome of formatting a range of text: whether it worked, why not, the edit to save (when
 * one was asked for) and the leaves it changed.
 */
public class FormatResult {
    public final boolean success;
    public final String errorMessage;
    public final EditOperation saveBean;
    public final List<FormatRecord> records;

    public FormatResult(boolean success, String errorMessage, EditOperation saveBean, List<FormatRecord> records) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.saveBean = saveBean;
        this.records = records;
    }
}
