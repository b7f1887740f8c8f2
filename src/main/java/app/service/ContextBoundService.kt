package app.service

import android.content.Context

/** A service object bound to the application context, made with its [config]. */
class ContextBoundService(@JvmField val context: Context, @JvmField val config: ServiceConfig)
