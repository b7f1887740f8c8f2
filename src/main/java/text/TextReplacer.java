package text;

/**
 * Appends text with one sequence replaced (such as line breaks shown as "\n"), then a suffix.
 */
public final class TextReplacer {
    private TextReplacer() {
    }

    public static String replaceAndAppend(String text, String target, String replacement, String suffix, StringBuilder builder) {
        return builder.append(text.replace(target, replacement)).append(suffix).toString();
    }
}
