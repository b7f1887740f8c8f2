// The myTarget ad SDK's connection setup under the name its image loader calls; see
// httpsetup/ConnectionPreparer.kt (a stand-in, because that SDK is not part of this build).
package network

import java.net.HttpURLConnection

/** Sets up an ad-image connection before it opens. */
object CompressTaskResult {
    @JvmStatic
    fun configureConnection(connection: HttpURLConnection) = httpsetup.ConnectionPreparer.prepare(connection)
}
