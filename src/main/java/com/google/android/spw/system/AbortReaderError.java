package com.google.android.spw.system;

/**
 * Thrown by a reader whose parse was stopped with abortReader. FileParseThread reports it as an
 * error and does not retry.
 */
public class AbortReaderError extends Error {

    public AbortReaderError(String message) {
        super(message);
    }
}
