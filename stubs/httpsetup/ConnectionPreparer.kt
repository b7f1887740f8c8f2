// A stand-in for the myTarget ad SDK's connection setup, because that SDK is not part of this
// build: the connection keeps the settings its caller gave it.
package httpsetup

import java.net.HttpURLConnection

/** Sets up an ad-media connection before it opens. */
object ConnectionPreparer {
    @JvmStatic
    fun prepare(connection: HttpURLConnection) {}
}
