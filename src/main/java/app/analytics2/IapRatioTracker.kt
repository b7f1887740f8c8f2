/*
 * Logs "iap_ratio" paywall events. Module and SubModule supply fixed string tags. logIapRatio
 * joins those tags with a referrer flag, the action, billing offer, sku and status into one
 * underscore-separated item_id. It adds the lowercased country code and the offer id, then sends
 * the three values as a bundle through EventLogger. Nothing is sent unless
 * AnalyticsTracker.application is already set.
 */
package app.analytics2

import app.analytics.AnalyticsTracker
import android.content.Context
import android.os.Bundle
import analytics.EventLogger
import logging.Logger2
import referrer.ReferrerCheck
import app.scan.ScanHelpers
import app.init.AppInitializer

object IapRatioTracker {
  /**
   * Each value becomes the first segment of item_id.
   */
  sealed class Module(val value: String) {
    data object Guide : Module("guide")
    data object Inapp : Module("inapp")
    data object Other : Module("other")
  }

  /**
   * Each value becomes the second segment of item_id and must be written exactly as shown, for
   * example SecondLaunch logs "2ndlaunch".
   */
  sealed class SubModule(val value: String) {
    data object Dratetro : SubModule("dratetro")
    data object Word2pdf : SubModule("word2pdf")
    data object Compress : SubModule("compress")
    data object Signature : SubModule("signature")
    data object Addwm : SubModule("addwm")
    data object Ocr : SubModule("ocr")
    data object Erase : SubModule("erase")
    data object EditPdf : SubModule("editpdf")
    data object EditWord : SubModule("editword")
    data object SecondLaunch : SubModule("2ndlaunch")
    data object Notify : SubModule("notify")
    data object Home : SubModule("home")
    data object HomeOnCreate : SubModule("homeoncreate")
    data object Removeads : SubModule("removeads")
    data object RemoveadsPop : SubModule("removeadspop")
    data object Scanlimit : SubModule("scanlimit")
    data object Sharelimit : SubModule("sharelimit")
    data object Nowm : SubModule("nowm")
    data object Welcome : SubModule("welcome")
    data object Hquality : SubModule("hquality")
    data object Pspt : SubModule("pspt")
    data object Id : SubModule("id")
    data object ResultPage : SubModule("resultpage")
    data object ResultAnimation : SubModule("resultanimation")
    data object Setting : SubModule("setting")
    data object Import : SubModule("import")
    data object Filterai : SubModule("filterai")
    data object Filternowatermark : SubModule("filternowatermark")
    data object Filternohandwriting : SubModule("filternohandwriting")

    /** The paywall pages' names for the same tags. */
    companion object {
      /**
       * Each getter returns the existing singleton, so an alias and its target compare equal and
       * log the same tag.
       */
      val DrateTro get() = Dratetro
      val Word2Pdf get() = Word2pdf
      val Signature2 get() = Signature
      val RemoveAds get() = Removeads
      val RemoveAdsPop get() = RemoveadsPop
      val ShareLimit get() = Sharelimit
      val NoWatermark get() = Nowm
      val HighQuality get() = Hquality
      val Passport get() = Pspt
      val FilterAi get() = Filterai
      val FilterNoWatermark get() = Filternowatermark
      val FilterNoHandwriting get() = Filternohandwriting
    }
  }

  fun logIapRatio(
    context: Context,
    offerId: String,
    module: Module,
    submodule: SubModule,
    action: String,
    billingOfferId: String,
    sku: String,
    status: String,
  ) {
    // For example, "US" is sent as content_type "us".
    val countryCode = ScanHelpers.getCountryCode(context).lowercase()
    // An empty offerId is logged as "none", so offer_id is never blank.
    val finalOfferId = offerId.ifEmpty { "none" }
    val isMultiUser =
      if (ReferrerCheck.isFlagged()) {
        "f"
      } else {
        "t"
      }

    val contentTypePair = Pair("content_type", countryCode)
    val offerIdPair = Pair("offer_id", finalOfferId)
    // For example, Inapp, Ocr, an unflagged referrer, action "show", billing offer "b1", sku "s1"
    // and status "ok" give "inapp_ocr_t_show_b1_s1_0_ok". The "0" segment is fixed, and an empty
    // argument leaves two adjacent underscores.
    val submoduleRatio = "${module.value}_${submodule.value}_${isMultiUser}_${action}_${billingOfferId}_${sku}_0_${status}"
    val itemIdPair = Pair("item_id", submoduleRatio)
    val params = mapOf(contentTypePair, offerIdPair, itemIdPair)
    // Without an application the method returns silently and nothing is logged.
    val application = AnalyticsTracker.application ?: return
    if (params.isEmpty()) return
    // The debug line is only extra output, and the event is still sent afterwards.
    if (AppInitializer.testAdsEnabled) {
      Logger2.debug("NO EVENT = iap_ratio , " + params.entries.joinToString { "${it.key} = ${it.value}" })
    }
    AnalyticsTracker.setupChannel(application)
    val bundle = Bundle()
    // Every value is a string, so putString covers all three keys.
    params.forEach { (key, value) -> bundle.putString(key, value) }
    EventLogger.logEvent(application, "iap_ratio", bundle, repeatableEvent = true)
  }
}
