// A stand-in for the Facebook SDK's deferred app link data, because the SDK is not part of this
// build: no deferred link is ever fetched, so no handler is called.
package com.facebook.applinks

import android.net.Uri

class AppLinkData private constructor(val targetUri: Uri?) {
    /** Told the deferred app link once it is fetched. */
    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }
}
