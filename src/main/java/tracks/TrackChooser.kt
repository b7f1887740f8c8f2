package tracks

import com.google.common.collect.Ordering

/**
 * Ranks candidate tracks: each [Candidate] has a rank and a score, and its [Config] says whether
 * ranks count in reverse. The orderings are the ones the comparators apply to ranks and scores.
 */
object TrackChooser {

    /** Ranks and scores in their natural order, the higher the better. */
    @JvmField
    val PRIMARY_RANKING: Ordering<Int> = Ordering.natural()

    /** Leaves ranks undecided, so the next comparison decides. */
    @JvmField
    val FALLBACK_RANKING: Ordering<Int> = Ordering.from { _: Int, _: Int -> 0 }

    /** How a candidate's rank is read. */
    class Config(@JvmField val reverseRank: Boolean)

    /** One candidate; [primaryFlag] and [secondaryFlag] both set means it fits every constraint. */
    open class Candidate(
        @JvmField val rank: Int,
        @JvmField val score: Int,
        @JvmField val primaryFlag: Boolean,
        @JvmField val secondaryFlag: Boolean,
        @JvmField val config: Config,
    )
}
