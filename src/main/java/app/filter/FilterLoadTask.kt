/*
 * Finishes a retrying filter load and reports the outcome. On failure, it marks every item failed
 * and adds the unique keys to the helper's failed set. It then logs a network-failure event with
 * the lowercased filter name and whether Wi-Fi or cellular is present. On success, it logs the
 * elapsed time in seconds for loads longer than one second, using a shared monotonic timestamp.
 * Either way, the success flag is then passed to the FilterApplyCallback, and cancellation goes to
 * the onCancel lambda.
 */
package app.filter

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.ai.filter.RaiFilterData
import app.ai.filter.RetryCallback
import app.analytics.AnalyticsTracker
import app.files.adapter.FilterLambda
import app.filter.group.BaseGroupAiFilter
import app.pack.MonotonicClock
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.logic.filter.SignLoader
import java.util.Locale

class FilterLoadTask(
    private val onCancel: FilterLambda,
    private val filterState: SignLoader,
    private val items: ArrayList<RaiFilterData>,
    private val uniqueKeys: ArrayList<String>,
    private val startTime: Long,
    private val config: BaseGroupAiFilter,
    private val onResult: FilterApplyCallback
) : RetryCallback(false) {

    override fun onCancel() {
        onCancel.invoke()
    }

    /** The same as [onComplete]: reports whether the filter loaded. */
    fun setFilterEnabled(enabled: Boolean) = onComplete(enabled)

    override fun onComplete(success: Boolean) {
        val helper = filterState.helper

        // 标记加载失败状态
        items.forEach { it.failed = !success }

        if (!success) {
            uniqueKeys.forEach { helper.failedKeys.add(it) }
        }

        if (!success) {
            val cm = filterState.document.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            // activeNetwork can be absent, which leaves caps null; the == true comparisons then
            // make online false.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            // Only Wi-Fi or cellular transports count, so an Ethernet-only or missing network is
            // reported as "n".
            val online = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                    caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true

            // Types not listed fall back to "Docs". Lowercasing with Locale.ROOT keeps names like
            // "B&WPro" as "b&wpro" on every device locale, giving events such as
            // filter_net_fail_b&wpro_n.
            val filter = when (config.type) {
                FilterType.GRAY -> "Gray"
                FilterType.B_W -> "B&W"
                FilterType.B_W_PRO -> "B&WPro"
                FilterType.INVERT -> "Invert"
                FilterType.ENHANCE2 -> "Enhance2"
                FilterType.ENHANCE -> "Enhance"
                FilterType.IMAGE -> "Image"
                FilterType.IMAGE2 -> "Image2"
                FilterType.SUPER -> "Super"
                FilterType.DOCS -> {
                    "Docs"
                }
                FilterType.ORIGINAL -> "Original"
                FilterType.AI -> "ai"
                FilterType.NO -> "noHandwriting"
                FilterType.NO_WATERMARK -> "noWatermark"
                FilterType.NO_SHADOW -> "NoShadow"
                FilterType.AUTO -> "Auto"
                FilterType.COLOR -> "Color"
                else -> "Docs"
            }.lowercase(Locale.ROOT)

            val network = if (online) "y" else "n"
            // The failure event is skipped while the adapter's eventLogged is true; nothing in
            // this method changes that flag.
            if (!filterState.adapter.eventLogged) {
                AnalyticsTracker.logAction("filter", "filter_net_fail_${filter}_$network")
            }

        } else {
            // 保证时间戳严格递增
            var end = System.currentTimeMillis()
            // MonotonicClock.lastTime is shared state, and each success moves it forward. For
            // example, with last = 5000 and a clock reading of 4990, end becomes 5001 and is
            // stored.
            val last = MonotonicClock.lastTime
            if (end > last) {
                MonotonicClock.lastTime = end
            } else {
                end = last + 1L
                MonotonicClock.lastTime = end
            }
            // Loads of 1000 ms or less log nothing. For 2600 ms, 2.6 is passed to
            // LayoutHelper.roundDoubleToLong to get the seconds value.
            if (end - startTime > 1000L) {
                val seconds = LayoutHelper.roundDoubleToLong((end - startTime) / 1000.0)
                when (config.type) {
                    // The handwriting-removal type (named "noHandwriting" above) is logged under
                    // its own category; every other type shares ai_time.
                    FilterType.NO -> AnalyticsTracker.logAction(
                        "handwriting_time", "hwtime_filter_$seconds"
                    )

                    else -> AnalyticsTracker.logAction(
                        "ai_time", "aitime_filter_$seconds"
                    )
                }

            }
        }


        // Runs after logging on both paths, so the result callback always sees the marked items
        // and the recorded failed keys.
        onResult.invoke(success)
    }
}
