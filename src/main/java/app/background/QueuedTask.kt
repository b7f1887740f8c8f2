package app.background

/** A piece of work waiting in a background queue; [work] runs when its turn comes. */
class QueuedTask(@JvmField val work: Runnable)
