package app.concurrent

/** A thread that runs one task off the main thread; the caller starts it. */
class BackgroundThread(task: Runnable) : Thread(task, "BackgroundThread")
