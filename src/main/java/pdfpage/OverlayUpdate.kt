package pdfpage

/** A change of the items of an [overlay]. */
class OverlayUpdate(@JvmField val overlay: PageOverlay)
