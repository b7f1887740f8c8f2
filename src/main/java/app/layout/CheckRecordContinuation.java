package app.layout;

import java.util.Map;

import view.CharAttributes;

/**
 * The text edit the Word layouter relays a page out after, and the tidying of the character
 * attributes it saves around that relayout.
 */
public final class CheckRecordContinuation {

    /** The edit whose relayout is running; cleared when the relayout ends. */
    public static Object activeEdit;

    private CheckRecordContinuation() {
    }

    /**
     * Brings the unset values of each saved attribute set to one form: a font colour edit of -1
     * becomes Integer.MIN_VALUE and a highlight colour edit of Integer.MIN_VALUE becomes -1, the
     * values an attribute set starts with. Entries without attributes are dropped.
     */
    public static void normalize(Map<Long, CharAttributes> attributes) {
        attributes.values().removeIf(a -> a == null);
        for (CharAttributes a : attributes.values()) {
            if (a.fontColorEdit == -1) {
                a.fontColorEdit = Integer.MIN_VALUE;
            }
            if (a.highlightedColorEdit == Integer.MIN_VALUE) {
                a.highlightedColorEdit = -1;
            }
        }
    }
}
