/*
 * Holds an alert's title, message and pressed button in the library's form, and converts to and
 * from Alert by copying those three fields in either direction.
 */
package lib.zj.pdfeditor;

/**
 * The library's form of an {@link Alert}.
 */
public class PDFAlertInternal {
    public final String title;
    public final String message;
    public final int buttonPressed;

    public PDFAlertInternal(String title, String message, int buttonPressed) {
        this.title = title;
        this.message = message;
        this.buttonPressed = buttonPressed;
    }

    /**
     * Reading alert's fields throws NullPointerException when alert is null.
     */
    public PDFAlertInternal(Alert alert) {
        this(alert.title, alert.message, alert.buttonPressed);
    }

    public Alert toAlert() {
        return new Alert(title, message, buttonPressed);
    }
}
