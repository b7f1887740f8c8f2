package tracking

/** Told when a stat could not be sent: its kind, an error code and a message. */
fun interface StatCallback {
    fun report(kind: Int, code: Int, message: String)
}
