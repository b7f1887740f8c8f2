/*
 * Receives parse-stage messages from FileParseThread, which calls handleMessage directly on its
 * own thread. Codes 0, 1 and 3 post Runnables so that dialog and document work runs on this
 * handler's looper. Code 4 stores the reader immediately, so it is set before parsing starts. Code
 * 2 matches no case and is ignored.
 */
package com.google.android.spw.system;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ReaderHandler extends Handler {

	public final ReaderActivity readerActivity;

	public ReaderHandler(final ReaderActivity readerActivity1, final Looper looper) {
		super(looper);
		this.readerActivity = readerActivity1;
	}

	@Override
	public void handleMessage(final Message message) {
		// Checked when the message arrives, not when the posted work runs, so after a back press
		// sets aborted, later stage messages are dropped.
		if (readerActivity.aborted || readerActivity.destroyed) {
			// Ignore this! We have asked for the task to finish, so don't
			// handle it.
			return;
		}
		switch (message.what) {
		// model loaded
		case 0:
			post(new Runnable() {

				@Override
				public void run() {
					try {
						ReaderActivity.openDocument(readerActivity,
								message.obj);
					} catch (Exception e) {
						// A failure while opening the model goes to the same error reporter as a
						// parse error.
						readerActivity.readerCallbacks.getErrorReporter().report(true, e);
					}
				}

			});
			break;
		// error
		case 1:
			post(new Runnable() {

				@Override
				public void run() {
					if (readerActivity.dialog != null) {
						readerActivity.dialog.dismiss();
						readerActivity.dialog = null;
					}
					if (readerActivity.dialogHandler != null) {
						readerActivity.dialogHandler.removeCallbacksAndMessages(null);
					}
					if (message.obj instanceof Throwable) {
						readerActivity.readerCallbacks.getErrorReporter().report(true, (Throwable) message.obj);
					}
				}
			});
			break;
		// reader created
		case 4:
			// A null reader leaves any earlier reader in place.
			if (message.obj != null) {
				readerActivity.reader = (DocumentReader) message.obj;
			}
			break;
		// dismiss the loading dialog
		case 3:
			post(new Runnable() {

				@Override
				public void run() {
					if (readerActivity.dialog != null) {
						readerActivity.dialog.dismiss();
						readerActivity.dialog = null;
					}
					if (readerActivity.dialogHandler != null) {
						readerActivity.dialogHandler.removeCallbacksAndMessages(null);
					}
				}
			});

			break;
		}

	}

}
