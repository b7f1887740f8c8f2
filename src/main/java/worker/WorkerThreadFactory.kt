package worker

import java.util.concurrent.ThreadFactory

/** Makes the background threads of a single-thread executor; each is a daemon so it never keeps the process alive. */
class WorkerThreadFactory : ThreadFactory {
    override fun newThread(runnable: Runnable): Thread = Thread(runnable, "worker").apply { isDaemon = true }
}
