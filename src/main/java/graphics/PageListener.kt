package graphics

/** A drawing target told where each page of a paged drawing starts and ends. */
interface PageListener {

    /** Page [index], [width] x [height] canvas units, starts; the drawing calls that follow are on it. */
    fun startPage(index: Int, width: Float, height: Float)

    /** The page started last is complete. */
    fun endPage()
}
