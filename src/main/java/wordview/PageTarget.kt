package wordview

/** A page to go to in a document view, and the offset on it. */
class PageTarget(@JvmField val pageIndex: Int, @JvmField val offset: Long)
