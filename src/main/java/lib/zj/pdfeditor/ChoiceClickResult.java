package lib.zj.pdfeditor;

/**
 * A tap that focused a list or combo box field, with its options.
 */
public class ChoiceClickResult extends ClickResult {
    public final String[] options;

    public ChoiceClickResult(String[] options, boolean changed) {
        super(changed);
        this.options = options;
    }
}
