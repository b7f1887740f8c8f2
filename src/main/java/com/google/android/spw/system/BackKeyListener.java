/*
 * Handles the back key in a dialog by cancelling the parse in progress and passing the back press
 * on to the activity. Other keys return false and are left to the dialog.
 */
package com.google.android.spw.system;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

	public final ReaderActivity readerActivity;

	public BackKeyListener(ReaderActivity readerActivity1) {
		this.readerActivity = readerActivity1;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			// Set before the reader is stopped, so that ReaderHandler drops any stage messages the
			// parse thread still sends.
			readerActivity.aborted = true;
			if (readerActivity.reader != null) {
				readerActivity.reader.abortReader();

				readerActivity.reader.dispose();
			}
			readerActivity.readerUi.getActivity().onBackPressed();
			return true;
		}
		return false;
	}
}
