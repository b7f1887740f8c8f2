package player

import source.PeriodSource

/**
 * The media sources of a playlist. Its [ForwardingListener] hands each period event on to the
 * list's [listController].
 */
class SourceList(@JvmField val listController: PeriodListener) {

    /** Hears an event of one period of the window at [windowIndex]. */
    fun interface PeriodListener {
        fun onPeriodEvent(windowIndex: Int, periodId: PeriodSource.PeriodId)
    }

    /** Forwards the events of one source to its [owner]. */
    class ForwardingListener(@JvmField val owner: SourceList)
}
