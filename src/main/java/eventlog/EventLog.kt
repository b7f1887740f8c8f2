package eventlog

/** The paywall's and reader's name for the analytics event logger, [analytics.EventLogger]. */
typealias EventLog = analytics.EventLogger
