package app.component

import android.content.Context

/** A component bound to the application context, made with its [config]. */
class ContextComponent(@JvmField val context: Context, @JvmField val config: ComponentConfig)
