package app.scheduling

/** When queued events may be sent. */
interface SchedulerConfig {
    /** A condition the device must meet before a send. */
    enum class Flag {
        NETWORK_UNMETERED,
        DEVICE_IDLE,
        DEVICE_CHARGING
    }
}
