package model;

/** A section of a Word document: its span and its page attributes (page width and height). */
public class SectionElement extends LeafElement {

    @Override
    public short getType() {
        return 3;
    }
}
