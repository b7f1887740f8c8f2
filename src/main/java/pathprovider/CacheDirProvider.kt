package pathprovider

import android.content.Context

/** Answers where the app's cache folder is. */
class CacheDirProvider(@JvmField val context: Context)
