package com.google.android.spw.system;

import android.app.Activity;
import android.view.View;

import info.DocumentInfo;

/**
 * The reader host handed to every reader constructor in FileParseThread.
 */
public interface ReaderControl {

	Activity getActivity();

	ReaderSettings getSettings();

	DocumentInfo getDocumentInfo();

	ReaderUi getReaderUi();

	PageSearchControl getPageControl();

	Object getProperty(int property);

	byte getFlags();

	int getPageCount();

	/** How a Word document is shown: 2 lays it out in pages, as printed. */
	int getViewMode();

	boolean isReadOnly();

	boolean isLoading();

	boolean isVisible();

	boolean isBusy();

	void postMessage(int action, Object param);

	void dispose();

	View getView();
	
	void dismissDialog();

	/** The lists, bullets and shapes of the open document. */
	SysKit getSysKit();

	/** Who takes the touches on the pages now. */
	TouchInteraction getInteraction();
}
