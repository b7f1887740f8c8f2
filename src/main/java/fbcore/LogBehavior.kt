package fbcore

/** The kinds of messages the events SDK logs. */
enum class LogBehavior { REQUESTS, APP_EVENTS, DEVELOPER_ERRORS, CACHE, GRAPH_API_DEBUG_INFO }
