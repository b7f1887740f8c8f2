package state

/**
 * What changed in the files while another screen was open, so that the home screen reloads
 * its lists when it shows again.
 */
class HomeRefreshState private constructor() {
    @Volatile
    var fileEdited = false

    @Volatile
    var fileImported = false

    @Volatile
    var filesChanged = false

    companion object {
        private val instance = HomeRefreshState()

        @JvmStatic
        fun getInstance(): HomeRefreshState = instance
    }
}

/** The same state under the name the save and import helpers use. */
typealias FileChangeState = HomeRefreshState
