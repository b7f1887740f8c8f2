package samplers

import kotlin.random.Random

/** Keeps a fixed share of the events: [rate] percent of them. */
class FixedSampler {
    @JvmField
    var rate: Int = 100

    fun sample(): Boolean = Random.nextInt(100) < rate
}
