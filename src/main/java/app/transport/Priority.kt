package app.transport

/** How soon a queued event should be sent. */
enum class Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
