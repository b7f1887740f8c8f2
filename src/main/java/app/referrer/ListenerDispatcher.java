package app.referrer;

/**
 * Holds the object whose events a proxy forwards: the text editor's callback proxy keeps the page
 * view in {@code obj} and finds the reader from it on each event.
 */
public final class ListenerDispatcher {
    public Object obj;
}
