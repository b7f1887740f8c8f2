package app.enums

/**
 * The printed size of an identity document whose scan is laid out on a page: [width] x [height]
 * in millimetres, landscape as the card is held (ISO/IEC 7810 ID-1 for cards, ID-3 for passports).
 * The watermark and filter pages pass it by constant name and test for it to lay cards out.
 */
enum class DocumentType2(val width: Float, val height: Float) {
    ID_CARD(85.6f, 53.98f),
    PASSPORT(125f, 88f)
}
