package strings;

/**
 * Cuts characters off both ends of a string.
 */
public final class SystemListUtilsDelegate {
    private SystemListUtilsDelegate() {
    }

    /** text without its last dropEnd and its first dropStart characters. */
    public static String delegateSubstringTrim(int dropEnd, int dropStart, String text) {
        return text.substring(dropStart, text.length() - dropEnd);
    }
}
