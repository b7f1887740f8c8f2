package loader.uri

import android.net.Uri

/** Loads what a Uri points at; [busy] while a load is queued. */
abstract class UriLoader {
    @JvmField var busy = false

    abstract fun load(uri: Uri?)
}
