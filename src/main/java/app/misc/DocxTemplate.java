package app.misc;

/**
 * The template a new, empty Word document is created from; passed through {@link EditModule}
 * to the document creator, where null means a plain blank document.
 */
public interface DocxTemplate {
}
