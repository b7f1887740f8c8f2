package pdfpage

import android.graphics.RectF

/** One item drawn over a page: its bounds and the text it stands for. */
class OverlayItem(@JvmField val bounds: RectF, @JvmField val text: String?)
