package app.scheduling

/** The delay before a send, the longest it may wait, and the conditions it needs, for one priority. */
class ConfigValue(
    @JvmField val delta: Long,
    @JvmField val maxAllowedDelay: Long,
    @JvmField val flags: Set<SchedulerConfig.Flag>
)
