// A stand-in for the executors registrar of Firebase (com.google.firebase:firebase-common), because
// the Firebase libraries are not in this build: it hands out one shared scheduled executor.
package com.google.firebase.concurrent

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.function.Supplier

/** Holds the executors that Firebase components share. */
object ExecutorsRegistrar {
    private val scheduled: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

    /** The shared scheduled executor, made on first use. */
    @JvmField
    val a: Supplier<ScheduledExecutorService> = Supplier { scheduled }
}
