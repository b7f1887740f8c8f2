/*
 * Holds one shared OkHttp client whose connect, read and write timeouts are each two minutes.
 */
package app.ocr2

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object HttpClients {
    @JvmField
    val client = OkHttpClient.Builder().apply {
        connectTimeout(2, TimeUnit.MINUTES)
        readTimeout(2, TimeUnit.MINUTES)
        writeTimeout(2, TimeUnit.MINUTES)
    }.build()
}
