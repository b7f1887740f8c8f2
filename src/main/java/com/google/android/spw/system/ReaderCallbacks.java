package com.google.android.spw.system;

/**
 * Hooks the host gives for paging and passwords.
 */
public interface ReaderCallbacks {
	void pause();

	int getCurrentPage();

	void setPassword(String password);

	void goToPage(int page);
}
