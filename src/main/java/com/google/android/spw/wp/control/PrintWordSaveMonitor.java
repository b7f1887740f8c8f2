package com.google.android.spw.wp.control;

import app.misc.SaveMonitor;

/**
 * The monitor PrintWord hands to the edit module when it saves: whether the save's steps are
 * logged, and the tag they are logged under.
 */
public abstract class PrintWordSaveMonitor implements SaveMonitor {

    public boolean isLoggingEnabled() {
        return isDebugLogging();
    }

    /** The tag the save's log lines are written under. */
    public String prepareLog() {
        return "PrintWord";
    }
}
