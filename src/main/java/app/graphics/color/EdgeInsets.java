/*
 * Holds four integer edge offsets as an immutable value and converts them to and from
 * android.graphics.Insets. The create factory hands back the shared EMPTY instance for all-zero
 * input, so both maxInsets and fromInsets can return that same object. equals compares all four
 * fields, so two distinct instances with the same sides are equal and share a hash code.
 */
package app.graphics.color;

import android.graphics.Insets;

/**
 * Immutable left/top/right/bottom insets value.
 *
 * Note: toInsets delegates to android.graphics.Insets, which requires Android 11 and above.
 */
public final class EdgeInsets {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Returns the shared {@link #EMPTY} instance when all values are zero,
     * otherwise a new instance.
     */
    public static EdgeInsets create(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new EdgeInsets(left, top, right, bottom);
    }

    /** Per-side maximum of two insets. */
    public static EdgeInsets maxInsets(EdgeInsets a, EdgeInsets b) {
        // Example: (10,0,5,0) and (3,8,5,0) give (10,8,5,0), and two all-zero inputs yield EMPTY
        // through create.
        return create(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom));
    }

    /**
     * Although declared after create, this field is set when the class initializes, before any
     * outside call to create can return it.
     */
    public static final EdgeInsets EMPTY =
            new EdgeInsets(0, 0, 0, 0);

    public static EdgeInsets fromInsets(Insets insets) {
        // The platform value's four public fields pass through create, so zero insets come back as
        // EMPTY.
        return create(insets.left, insets.top, insets.right, insets.bottom);
    }

    public Insets toInsets() {
        return InsetsFactory.of(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        EdgeInsets e = (EdgeInsets) obj;
        return bottom == e.bottom
                && left == e.left
                && right == e.right
                && top == e.top;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 hash over left, top, right and bottom in that order,
        // consistent with equals; EMPTY hashes to 0.
        return ((left * 31 + top) * 31 + right) * 31 + bottom;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Insets{left=").append(left)
                .append(", top=").append(top)
                .append(", right=").append(right)
                .append(", bottom=").append(bottom)
                .append('}').toString();
    }

    /** Creates android.graphics.Insets (requires Android 11). */
    public static final class InsetsFactory {
        public static Insets of(int left, int top, int right, int bottom) {
            return Insets.of(left, top, right, bottom);
        }
    }
}
