package app.scheduling

import app.time.TimeSource
import app.transport.Priority

/** The scheduling of each priority, read against clock. */
class SchedulerConfigValues(
    @JvmField val clock: TimeSource,
    @JvmField val values: Map<Priority, ConfigValue>
) : SchedulerConfig
