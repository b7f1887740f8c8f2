package app.di;

import runtime.AttachActivityWorkCoroutine;
import runtime.FileCounts;

/**
 * Stores a scheduled event for upload under the scheduler's lock; no event store exists in this
 * build, so nothing is kept.
 */
public final class ScheduleEventSection implements Runnable {
    public final DefaultScheduler scheduler;
    public final AttachActivityWorkCoroutine context;
    public final FileCounts event;

    public ScheduleEventSection(DefaultScheduler scheduler, AttachActivityWorkCoroutine context, FileCounts event) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
    }

    @Override
    public void run() {
    }
}
