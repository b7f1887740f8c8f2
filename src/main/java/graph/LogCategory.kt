package graph

/** The categories of the SDK's log messages. */
enum class LogCategory { REQUESTS, APP_EVENTS, DEVELOPER_ERRORS, GRAPH_API_DEBUG_INFO }
