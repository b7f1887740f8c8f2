package pdf.textedit;

/**
 * A text-editing session of the editor on its page. The editor holds one while editing; nothing is
 * read from it yet.
 */
public final class EditSession {
}
