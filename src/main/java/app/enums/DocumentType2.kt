package app.enums

/**
 * A size that an identity scan is laid out with, [width] x [height] in millimetres: the card itself
 * (ISO/IEC 7810 ID-1 for cards, ID-3 for passports, landscape as held), or the page an ID capture
 * is shown on. The filter screen hands the page to the watermark screen by the name of its
 * capture type ([DocumentType] name, extra "c_p"), so each ID capture type has its constant here:
 * an A4 sheet, upright, as an ID copy is printed.
 */
enum class DocumentType2(val width: Float, val height: Float) {
    ID_CARD(85.6f, 53.98f),
    PASSPORT(125f, 88f),
    TYPE_CREATE_NEW_ID_SINGLE(210f, 297f),
    TYPE_CREATE_NEW_ID_CARD(210f, 297f),
    TYPE_CREATE_NEW_ID_PASSPORT(210f, 297f),
    TYPE_ADD_NEW_ID_SINGLE(210f, 297f),
    TYPE_ADD_NEW_ID_CARD(210f, 297f),
    TYPE_ADD_NEW_ID_PASSPORT(210f, 297f)
}
