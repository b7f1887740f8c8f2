package monitor

import samplers.FixedSampler

/**
 * Starts performance monitoring once the user agreed and the configuration allows it.
 */
class MonitorController(private val config: Config) {
    @JvmField
    var sampler: FixedSampler? = null

    var running: Boolean = false
        private set

    fun config(): Config = config

    fun start(sampler: FixedSampler) {
        this.sampler = sampler
        running = true
    }

    /** Whether monitoring is switched on. */
    fun interface Config {
        fun isEnabled(): Boolean
    }
}
