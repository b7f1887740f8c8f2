package app.background

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The executor that runs queued background work, one task after another. */
object BackgroundExecutors {
    @JvmField val executor: Executor = Executors.newSingleThreadExecutor { r -> Thread(r, "background-queue") }
}
