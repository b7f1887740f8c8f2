package tracking

/** Told when an address could not be resolved. */
fun interface UrlResolveCallback {
    fun reportError(kind: Int, stage: Int, code: Int, message: String)
}
