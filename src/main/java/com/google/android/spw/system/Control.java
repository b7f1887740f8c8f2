package com.google.android.spw.system;

import android.view.View;

import info.DocumentInfo;

/** A document control: it owns the view the document is shown in and tells about the document. */
public interface Control {

    /** The document's view (a Word for a Word document). */
    View getView();

    /** What the control tells about its document (it may also give page bitmaps). */
    DocumentInfo getDocumentInfo();
}
