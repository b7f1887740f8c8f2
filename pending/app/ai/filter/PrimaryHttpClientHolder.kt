package app.ai.filter

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * HTTP client holder
 * Uses thread-safe lazy initialization
 */
object PrimaryHttpClientHolder {
    private lateinit var client: yc.w_2
    private var initialized = false

    @Synchronized
    fun getClient(): yc.w_2 {
        if (initialized) {
            return client
        }

        val builder = yc.w_2.a_2()
        builder.a(24000L, TimeUnit.MILLISECONDS)
        builder.b(24000L, TimeUnit.MILLISECONDS)
        builder.c(24000L, TimeUnit.MILLISECONDS)
        builder.b_4 = Cc.m_2(10, TimeUnit.MINUTES)
        // With an unbounded queue, at most 4 threads run and extra work waits; idle threads, core
        // ones included, end after 60 s.
        builder.a = yc.m_2(
            ThreadPoolExecutor(
                4,
                8,
                60L,
                TimeUnit.SECONDS,
                LinkedBlockingQueue()
            ).apply {
                allowCoreThreadTimeOut(true)
            }
        )
        client = yc.w_2(builder)

        initialized = true
        return client
    }
}
