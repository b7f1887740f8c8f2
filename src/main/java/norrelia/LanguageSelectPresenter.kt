/*
 * Singleton language-selection helper built on BaseLanguageSelector. It forwards ad events from
 * its listener to whichever AdCallback is currently assigned. It also picks the screen layout from
 * the detected country and language, and supplies ad text from the config store. activity and
 * callback are plain mutable fields. The listener reads callback at each event, so reassigning it
 * redirects later events and setting it to null drops them.
 */
package norrelia

import adconfig.AdConfigStore
import android.annotation.SuppressLint
import android.content.Context
import callback.AdCallback
import app.fileutil.LanguageUtil
import collectionutil.CollectionUtils2
import lang.DeviceType
import language.BaseLanguageSelector
import listener.SelectListener
import logging.Logger2
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.splash.LanSelectActivity
import app.pack.AppUtils
import app.util.MathFunction

@SuppressLint("StaticFieldLeak")
object LanguageSelectPresenter : BaseLanguageSelector() {
    var activity: LanSelectActivity? = null
    var callback: AdCallback? = null

    init {
        // Installed once when the object initialises. The adId argument of onAdClicked is not
        // passed on.
        adListener = object : SelectListener {
            override fun onAdClicked(adId: String) {
                callback?.onAdClicked()
            }

            override fun onAdLoaded(didLoad: Boolean) {
                callback?.onAdLoaded(didLoad)
            }

            override fun onAdOpened() {
                callback?.onAdOpened()
            }

            override fun onAdClosed() {
                callback?.onAdClosed()
            }
        }
    }


    fun getLayoutId(): Int {
        // With no activity set, the default layout is returned.
        activity?.let {
            // The RU layout is chosen only when both the uppercased country code matches and the
            // language is DeviceType.RU.
            if (AppUtils.detectCountryCode(it).uppercase() == Logger2.decode("", "") && LanguageUtil.getLanguage2(it) == DeviceType.RU) {
                return R.layout.activity_app_lan_lang_style_ru
            }
        }
        return R.layout.activity_app_lan_lang_style
    }

    override fun getAdText(context: Context): String {
        var adText = ""
        // Regions that support subscriptions read a separately named config. In both branches an
        // expired state returns empty text, and a non-empty map yields its first value.
        if (RemoteConfig.getInstance().isSupportSubscriptionGRegion(context)) {
            Logger2.decode("", "")
            if (!MathFunction.isExpired(context)) {
                // An empty map gives empty text rather than an error.
                val map = AdConfigStore.getConfigs(context, "R_N_LaSee04_Subscribe")
                adText = if (map.isNotEmpty()) CollectionUtils2.first(map.values) else ""
            }
            return adText
        }
        Logger2.decode("", "")
        if (!MathFunction.isExpired(context)) {
            val map = AdConfigStore.getConfigs(context, "")
            adText = if (map.isNotEmpty()) CollectionUtils2.first(map.values) else ""
        }
        return adText
    }

    /**
     * Returns the key under which the base selector stores its state.
     */
    override fun getKey(): String {
        return Logger2.decode("", "")
    }
}
