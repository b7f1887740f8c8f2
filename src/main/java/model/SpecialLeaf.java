package model;

/** A text leaf the editor inserts for a special character (the editor's leaf type 1). */
public class SpecialLeaf extends TextLeaf {

    public SpecialLeaf(String text) {
        super(text);
    }
}
