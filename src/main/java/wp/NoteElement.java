package wp;

import model.DocumentNode;

/**
 * A footnote or endnote: its id, which the references in the text name, and the span
 * [startOffset, endOffset) of its paragraphs in the notes' area.
 */
public class NoteElement extends DocumentNode {

    public int noteId;

    public NoteElement(int noteId, long startOffset, long endOffset) {
        this.noteId = noteId;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public String getText() {
        return "";
    }

    /** 4, after the section's 3. */
    @Override
    public short getType() {
        return 4;
    }
}
