package platform

/** Calls that depend on what the running platform supports. */
class PlatformSupport {
    fun addSuppressed(e: Throwable, exception: Throwable) {
        e.addSuppressed(exception)
    }

    companion object {
        @JvmField
        val instance = PlatformSupport()
    }
}
