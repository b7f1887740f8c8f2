package bridge

/** The app's side of the host bridge: answers a query. */
fun interface HostApi {
    fun query(mode: Messages.Mode?): Any?
}
