/*
 * Holds one integer constant, set to zero in a static initializer.
 */
package app.graphics.color;

public final class ColorConstants {

    public static final int ZERO;

    static {
        ZERO = 0;
        new ThreadLocal<>();
    }
}
