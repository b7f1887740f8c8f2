package lib.zj.pdfeditor;

/**
 * A tap that focused a text field, with the field's text.
 */
public class TextClickResult extends ClickResult {
    public final String text;

    public TextClickResult(boolean changed, String text) {
        super(changed);
        this.text = text;
    }
}
