package worker

/** The state one piece of background work shares with its callers; provided fresh for each request. */
class WorkState {
    @Volatile
    var done: Boolean = false
}
