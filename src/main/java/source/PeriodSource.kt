package source

/**
 * A media source made of periods.
 */
interface PeriodSource {
    /** Names one period of a source by its [uid]. */
    class PeriodId(@JvmField val uid: Any?)
}
