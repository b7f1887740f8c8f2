package com.google.android.spw.system;

/**
 * The settings a reader control runs with, handed out through ReaderControl.getSettings.
 */
public interface ReaderSettings {
}
