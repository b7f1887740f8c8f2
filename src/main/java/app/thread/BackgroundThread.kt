package app.thread

/**
 * A thread for work that must not block the main thread, such as starting the camera preview.
 */
class BackgroundThread(task: Runnable) : Thread(task, "BackgroundThread")
