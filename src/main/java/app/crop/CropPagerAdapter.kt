package app.crop

/**
 * A crop screen's page adapter as its buttons reach it: [owner] updates the page in view, and
 * [host] enters or leaves edit mode.
 */
class CropPagerAdapter(val owner: Owner, val host: Host) {

    /** Updates the page in view; [refresh] also redraws it. */
    fun interface Owner {
        fun updatePage(refresh: Boolean)
    }

    /** Enters ([editing] true) or leaves edit mode. */
    fun interface Host {
        fun setEditMode(editing: Boolean)
    }
}
