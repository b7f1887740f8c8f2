package com.google.android.spw.system;

/**
 * Hooks the host gives for paging, passwords and the text the soft keyboard types.
 */
public interface ReaderCallbacks {
	void pause();

	int getCurrentPage();

	void setPassword(String password);

	void goToPage(int page);

	/** Types text from the soft keyboard at the cursor. */
	void insertText(String text);

	/** Deletes count characters before the cursor. */
	void deleteText(int count);

	/** Deletes the character before the cursor. */
	void deleteBackward();
}
