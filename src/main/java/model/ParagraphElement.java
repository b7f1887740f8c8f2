package model;

/** A paragraph of a Word document: its text leaves in order and its paragraph attributes. */
public class ParagraphElement extends DocumentNode {

    public ElementList leaves = new ElementList();

    /** Appends leaf as the paragraph's last leaf and extends the paragraph to its end. */
    public void addLeaf(TextLeaf leaf) {
        if (leaves.size == 0) {
            startOffset = leaf.startOffset;
        }
        leaves.add(leaf);
        endOffset = Math.max(endOffset, leaf.endOffset);
    }

    public TextLeaf getLeaf(int index) {
        return (TextLeaf) leaves.get(index);
    }

    /** The leaf whose span holds offset, or null. */
    public TextLeaf getLeaf(long offset) {
        return (TextLeaf) leaves.get(leaves.findIndex(offset));
    }

    @Override
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < leaves.size; i++) {
            text.append(leaves.get(i).getText());
        }
        return text.toString();
    }

    @Override
    public short getType() {
        return 1;
    }
}
