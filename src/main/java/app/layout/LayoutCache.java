package app.layout;

import view.LayoutNode;

/**
 * The container of a page's header, footer or notes (view type 12): the paragraphs of that story
 * stacked from its top, built once and attached to every page that shows it.
 */
public final class LayoutCache extends LayoutNode {

    /** The document root the story is laid out for. */
    public ControlHolder owner;

    @Override
    public short getType() {
        return 12;
    }

    /** Appends child as the last child. */
    public void appendChild(LayoutNode child) {
        addChild(child);
    }

    /** The width for axis 0, else the height. */
    public int getLayoutSpan(byte axis) {
        return getSize(axis);
    }
}
