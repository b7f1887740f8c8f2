/*
 * Screen operations the reader drives on its host: fullscreen, progress, scrolling and zoom,
 * search, toolbar, night mode, selection and dialogs. BackKeyListener uses getActivity to pass the
 * back press on, and getDocumentFile gives the open file.
 */
package com.google.android.spw.system;

import android.app.Activity;

import java.io.File;

public interface ReaderUi {

	void exitFullscreen();

	void enterFullscreen();

	void showProgress();

	void hideProgress();

	void scrollTo(int y, int x);

	void zoomTo(float zoom, float centreX);

	void resetZoom();

	boolean isFullscreen();

	void close();

	void hideKeyboard();

	boolean isSearching();

	void showSearch();

	void hideSearch();
	
	void setScrollable(boolean changes);

	void refresh();

	void hideToolbar();

	void setNightMode(boolean nightMode);

	void updateTitle();

	void clearSelection();

	void showDialog(String message, boolean finish);
	
	void notifyChanged();
	
	Activity getActivity();
	
	void recycle();
	
	File getDocumentFile();
}
