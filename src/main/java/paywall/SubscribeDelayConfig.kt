package paywall

import android.content.Context

/** How long a paywall keeps its close button hidden: as long as the opening animation runs. */
object SubscribeDelayConfig {
    @JvmStatic
    fun getDelay(context: Context): Long = PaywallUtils.getAnimationDuration(context)

    @JvmStatic
    fun getDelayMillis(context: Context): Long = getDelay(context)
}
