package zalrorio.scan.pdf.scanner.free.logic.removebg

/** How the manual eraser marks an area: NONE freehand with the pen, RECT with a rectangle. */
enum class EraseMode {
    NONE,
    RECT,
}
