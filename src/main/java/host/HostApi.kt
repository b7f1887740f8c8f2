package host

/**
 * The app's side of the host messages: answers a named call. [Setup.shared] is the one set up.
 */
interface HostApi {
    fun call(name: String): Any?

    object Setup {
        @JvmStatic
        var shared: HostApi = object : HostApi {
            override fun call(name: String): Any? = null
        }
    }
}
