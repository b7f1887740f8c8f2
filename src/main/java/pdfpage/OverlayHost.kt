package pdfpage

/** A page view that holds an [overlay]. */
interface OverlayHost {
    val overlay: PageOverlay
}
