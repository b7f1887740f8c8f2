package app.events

/**
 * The event logging stage of the events SDK; its class keys the crash guard for that stage.
 */
object EventLogger
