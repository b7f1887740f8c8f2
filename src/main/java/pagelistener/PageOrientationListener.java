package pagelistener;

/**
 * Listener for the reader's page layout direction. The reader takes one and does not call it.
 */
public interface PageOrientationListener {
}
