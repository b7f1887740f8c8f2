package app.layout;

import com.google.android.spw.system.ReaderControl;

import model.DocumentNode;

/**
 * Layout node of an object in a line (a picture or an embedded object), type 8. An inline object
 * flows with the text; one that is not inline floats on its page. An object that is not visible
 * is skipped when its line is drawn and aligned.
 */
public final class BreakNode extends ShapeBase {

    public boolean visible = true;
    public boolean inline = true;

    public BreakNode(ReaderControl control, DocumentNode element, DocumentNode parentElement) {
        super(control, element, parentElement);
    }

    @Override
    public short getType() {
        return 8;
    }
}
