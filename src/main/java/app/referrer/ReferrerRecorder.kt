package app.referrer

/**
 * Records an attribution value found for this install: it goes to the app's bridge as
 * [ReferrerUtils.sendAttribution] sends it (after the usual delay).
 */
class ReferrerRecorder {
    companion object {
        /** [defaultsMask] records which optional arguments the call left at their defaults. */
        @JvmStatic
        fun record(recorder: ReferrerRecorder, event: Int, data: String, time: Int, defaultsMask: Int) {
            ReferrerState.utils.value.sendAttribution(event, data, time)
        }
    }
}
