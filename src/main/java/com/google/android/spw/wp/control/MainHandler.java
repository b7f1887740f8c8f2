package com.google.android.spw.wp.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.spw.system.ReaderUi;

/**
 * PrintWord's handler on the main thread. It takes the save messages of the background save
 * (1015 started, 1016 failed with the issue as obj, 1017 finished; touches wait while it runs) and the delayed single tap
 * (1019, with the tap's point as obj), which a double tap within 150 ms removes; it puts the cursor
 * at that point.
 */
public final class MainHandler extends Handler {
    public final PrintWord word;

    public MainHandler(PrintWord word, Looper looper) {
        super(looper);
        this.word = word;
    }

    private ReaderUi ui() {
        return word.editorHost == null ? null : word.editorHost.getReaderUi();
    }

    @Override
    public void handleMessage(Message msg) {
        ReaderUi ui = ui();
        switch (msg.what) {
            case 1015:
                word.saving = true;
                word.saveStartTime = System.currentTimeMillis();
                if (ui != null) {
                    ui.showProgress();
                }
                break;
            case 1016:
                word.saving = false;
                if (ui != null) {
                    ui.hideProgress();
                    ui.showDialog(String.valueOf(msg.obj), false);
                }
                break;
            case 1017:
                word.saving = false;
                if (ui != null) {
                    ui.hideProgress();
                    ui.notifyChanged();
                }
                break;
            case 1019:
                float[] point = (float[]) msg.obj;
                word.downX = point[0];
                word.downY = point[1];
                word.updateEditCursorOnClick();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
