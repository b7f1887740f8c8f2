package com.google.android.spw.edit.wp;

import com.google.android.spw.edit.wp.util.DocxCreateUtil;

import java.io.File;

/**
 * Passed to DocxCreateUtil whenever the caller supplies a non-null EditModuleCallback.
 */
public final class DocxCreateCallback implements DocxCreateUtil.Callback {
    @Override
    public final void onCreateSuccess(File docx) {
        throw new NullPointerException();
    }

    @Override
    public final void onCreateFail(Exception e) {
        throw new NullPointerException();
    }
}
