package state

/**
 * State kept for the app as a whole: whether the user left the main screen with the home key,
 * and the fetches still running, by key (removed under this object's lock when one ends).
 */
class AppState {
    @JvmField
    val pendingTasks = HashMap<String, Any>()

    companion object {
        @JvmField
        var homeKeyPressed = false
    }
}
