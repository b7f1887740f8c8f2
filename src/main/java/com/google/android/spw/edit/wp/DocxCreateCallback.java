package com.google.android.spw.edit.wp;

import com.google.android.spw.edit.wp.util.DocxCreateUtil;

import app.misc.EditModule;

import java.io.File;

/**
 * Passed to DocxCreateUtil whenever the caller supplies a non-null EditModuleCallback, and tells
 * that callback the result.
 */
public final class DocxCreateCallback implements DocxCreateUtil.Callback {
    private final EditModule.EditModuleCallback callback;

    public DocxCreateCallback(EditModule.EditModuleCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCreateSuccess(File docx) {
        callback.onCreateSuccess(docx);
    }

    @Override
    public final void onCreateFail(Exception e) {
        callback.onCreateFail(e);
    }
}
