package app.threading

import java.util.concurrent.TimeUnit

/**
 * A unit of time, as duration conversions name their source and target.
 */
class UnitHolder(val unit: TimeUnit)
