package app.ai.rename

/**
 * The entries of an AI folder list screen's toolbar more-menu, each run on the screen that hosts
 * the list.
 */
class AiFolderMoreActions(private val view: AiFolderListViewInterface) {
    /** Turns on select mode for the list. */
    fun select() = view.setSelectionMode(true)

    /** Opens the search page. */
    fun search() {
        view.getBaseActivity()?.let { view.openSearch(it) }
    }
}
