package language

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import listener.SelectListener

/**
 * The native ad of a language selection screen: the subclass names its ad unit ([getAdText]) and
 * key ([getKey]); the app's ad bridge asks for the ad, and the loaded ad waits in [mNativeAd]
 * until the screen shows it.
 */
abstract class BaseLanguageSelector {

    /** Told when a load fails, with the presenter's tag and the reason. */
    fun interface LoadListener {
        fun onAdFailed(message: String)
    }

    var adListener: SelectListener? = null
    var loadListener: LoadListener? = null
    var isLoading: Boolean = false
    var mNativeAd: NativeAd? = null
    /** An ad loaded earlier that no screen has taken yet. */
    var mPendingAd: NativeAd? = null

    abstract fun getAdText(context: Context): String

    abstract fun getKey(): String

    fun getAdUnitId(context: Context): String = getAdText(context)

    fun logTag(): String = javaClass.simpleName + "[" + getKey() + "]"

    /** A pending ad can be shown instead of asking for a new one. */
    fun canReuse(context: Context): Boolean = mPendingAd != null

    /** Moves the pending ad to the one the screen shows. */
    fun reuse(context: Context) {
        mNativeAd = mPendingAd ?: return
        mPendingAd = null
        adListener?.onAdLoaded(true)
    }

    fun requestAd(context: Context, builder: AdLoader.Builder) {
        builder.build().loadAd(AdRequest.Builder().build())
    }
}
