package lib.zj.pdfeditor;

/**
 * A message that a document's script shows, and the button the user pressed.
 */
public class Alert {
    public String title;
    public String message;
    public int buttonPressed;

    public Alert(String title, String message, int buttonPressed) {
        this.title = title;
        this.message = message;
        this.buttonPressed = buttonPressed;
    }
}
