package com.google.android.spw.wp.control;

import java.io.Serializable;

import app.misc.SaveCallback;

/**
 * The callback PrintWord hands to the edit module when it saves its edits: a finished save ends
 * in {@link #onFinished()}, a failed one is reported once to the PrintWord through the save's
 * one-element reported flag.
 */
public abstract class PrintWordSaveCallback implements SaveCallback {

    /** The save run this callback belongs to; its parent is the PrintWord being saved. */
    public final SaveRun parent;
    /** Set once an error of this save has been reported, so it is reported only once. */
    public final boolean[] flags;

    protected PrintWordSaveCallback(PrintWord printWord, boolean[] flags) {
        this.parent = new SaveRun(printWord);
        this.flags = flags;
    }

    /** Called by the edit module once the file has been written. */
    public void onSaveSuccess() {
        onFinished();
    }

    /** One save of a PrintWord's edits. */
    public static final class SaveRun {
        public final PrintWord parent;

        SaveRun(PrintWord parent) {
            this.parent = parent;
        }

        public void sendSaveErrorSafely(Serializable issue, boolean[] errorReported) {
            PrintWord.sendSaveErrorSafely(parent, issue, errorReported);
        }
    }
}
