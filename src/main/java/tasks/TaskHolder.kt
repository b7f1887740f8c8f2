package tasks

/** Holds the completion source of a task that a success callback completes. */
class TaskHolder(@JvmField val completionSource: Any)
