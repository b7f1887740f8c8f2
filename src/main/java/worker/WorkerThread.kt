package worker

/** A background thread that runs one action. */
class WorkerThread(action: Runnable) : Thread(action, "worker")
