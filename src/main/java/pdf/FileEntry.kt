package pdf

/**
 * Page sizes that a PDF built from scanned pages can take, in PDF points (1/72 inch), upright.
 * Stored by name; the settings screen lists them in this order.
 */
enum class FileEntry(val width: Int, val height: Int) {
    A3(842, 1191),
    A4(595, 842),
    A5(420, 595),
    B4(709, 1001),
    B5(499, 709),
    LETTER(612, 792),
    LEGAL(612, 1008),
    EXECUTIVE(522, 756),
    BUSINESS_CARD(144, 252),
}
