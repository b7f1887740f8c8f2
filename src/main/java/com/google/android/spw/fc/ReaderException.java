package com.google.android.spw.fc;

/**
 * A file that a reader cannot open, such as an encrypted Office file; the message says why.
 */
public class ReaderException extends Exception {

    public ReaderException(String message) {
        super(message);
    }
}
