/*
 * Search on pages: finding text, clearing highlights, current page, release.
 */
package com.google.android.spw.system;

public interface PageSearchControl {

	boolean containsText(String string);

	void clearHighlights();

	void dispose();

	int getPageIndex();
}
