package lib.zj.pdfeditor;

/**
 * A tap that focused a signature field, with the field's signing state.
 */
public class SignatureClickResult extends ClickResult {
    public final int state;

    public SignatureClickResult(boolean changed, int state) {
        super(changed);
        this.state = state;
    }
}
