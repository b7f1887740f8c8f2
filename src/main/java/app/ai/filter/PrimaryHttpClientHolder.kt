/*
 * Builds one shared OkHttpClient on the first getClient call and hands back that same instance
 * afterwards. Because the method is synchronized, the flag check and the build happen under one
 * lock, so first calls that race still produce a single client.
 */
package app.ai.filter

import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * HTTP client holder
 * Uses thread-safe lazy initialization
 */
object PrimaryHttpClientHolder {
    private lateinit var httpClient: OkHttpClient
    private var initialized = false

    @Synchronized
    fun getClient(): OkHttpClient {
        if (initialized) {
            return httpClient
        }

        val builder = OkHttpClient.Builder()
        builder.connectTimeout(24000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(24000L, TimeUnit.MILLISECONDS)
        builder.writeTimeout(24000L, TimeUnit.MILLISECONDS)
        // Up to 5 idle connections are kept, each for at most 10 minutes.
        builder.connectionPool(ConnectionPool(5, 10, TimeUnit.MINUTES))
        builder.dispatcher(Dispatcher(
            ThreadPoolExecutor(
                4,
                8,
                60L,
                TimeUnit.SECONDS,
                LinkedBlockingQueue()
            ).apply {
                // Lets the 4 core threads exit after 60 idle seconds.
                allowCoreThreadTimeOut(true)
            }
        ))
        httpClient = builder.build()

        initialized = true
        return httpClient
    }

    /** The client, for callers that read it as a property. */
    val client: OkHttpClient
        @JvmName("client") get() = getClient()
}
