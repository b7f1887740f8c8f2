package lib.zj.pdfeditor;

/**
 * Kind of the form field that a tap focused.
 */
public enum WidgetType {
    NONE, TEXT, LISTBOX, COMBOBOX, SIGNATURE
}
