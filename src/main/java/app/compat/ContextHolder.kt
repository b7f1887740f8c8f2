package app.compat

import android.content.Context

/** Holds the context that the update and package-state helpers are built with. */
class ContextHolder(@JvmField val context: Context)
