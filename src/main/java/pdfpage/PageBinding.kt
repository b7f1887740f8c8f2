package pdfpage

/** A page's binding: the [pageView] it shows. */
interface PageBinding {
    val pageView: PageView

    /** A bound page view and the [pageListener] told about it. */
    interface PageView {
        val pageListener: Listener?
    }

    /** Told the text a page hands on. */
    fun interface Listener {
        fun f1(text: String)
    }
}
