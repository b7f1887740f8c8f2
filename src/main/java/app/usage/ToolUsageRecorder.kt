package app.usage

import android.content.Context
import app.compat.AnalyticsTracker

/** Records that a tool (such as "wm" or "sign") was opened, as a feature use. */
object ToolUsageRecorder {
    @JvmStatic
    fun openTool(context: Context, tool: String) = AnalyticsTracker.track(context, tool)
}
