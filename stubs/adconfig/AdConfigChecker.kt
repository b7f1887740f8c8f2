// A stand-in for the ad-manager library's config check before a load (its name in the app's
// build: adconfig.AdConfigChecker), because that library is not part of this build: there is no
// library config to fetch or check here.
package adconfig

import android.content.Context

object AdConfigChecker {
    @JvmStatic
    fun checkAdConfig(context: Context) {}
}
