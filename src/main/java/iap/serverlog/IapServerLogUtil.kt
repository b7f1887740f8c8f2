/*
 * Turns a Play Billing purchase and its subscription offer into two reports: a Facebook app event
 * (with free-trial state saved in IapRepo), and an encrypted form post to a subscription server.
 * Both start from extractPriceInfo and silently stop when it yields a null. sendIapEvent calls
 * retrofitRequestData to build the JSON, encrypts and URL-encodes it, posts it, and decrypts the
 * reply. Each public entry point catches its own failures and hands them to ErrorLogger. Any
 * modeType other than 1 also dumps the details to Logcat.
 */
package iap.serverlog

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.attribution.CampaignIdStore
import app.bridge2.AppBridge
import app.bridge2.ErrorLogger
import app.crypto.ResponseDecoder
import app.iap.IapRepo
import app.misc.MiscUtils
import app.logging.Logger2
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.facebook.FacebookSdk
import com.facebook.internal.AttributionIdentifiers
import com.facebook.internal.Utility
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.Locale

object IapServerLogUtil {

    // Currency and price of the cheapest pricing phase, plus the last non-zero price.
    fun extractPriceInfo(offerDetails: ProductDetails.SubscriptionOfferDetails): Triple<String?, Long?, Long?> {
        var currency: String? = null
        var priceAmountMicros: Long? = null
        var priceAmountMicrosToSum: Long? = null

        for (pricingPhase in offerDetails.pricingPhases.pricingPhaseList) {
            val price = pricingPhase.priceAmountMicros
            
            // The strict comparison keeps the first phase on ties. For phases [0, 4990000], the
            // result is the free phase's currency, 0, and 4990000. An empty list gives three
            // nulls. A list of only zero prices leaves the third value null.
            if (priceAmountMicros == null || price < priceAmountMicros) {
                priceAmountMicros = price
                currency = pricingPhase.priceCurrencyCode
            }
            // This keeps the last non-zero price in list order, not a total.
            if (price != 0L) {
                priceAmountMicrosToSum = price
            }
        }

        return Triple(currency, priceAmountMicros, priceAmountMicrosToSum)
    }

    fun logError(msg: String) {
        Log.e("IapServerLog", msg)
    }

    fun logPurchaseMetaData(activity: Activity, modeType: Int, metaTag: String, purchase: Purchase?, offerDetails: ProductDetails.SubscriptionOfferDetails?, isDebuggable: Boolean, serverTime: Long) {
        try {
            // Nothing is reported unless isDebuggable is true.
            if (!isDebuggable) {
                logError("****************************************** Not upload Meta data ****************************************************")
                return
            }

            if (purchase == null) {
                return
            }
            if (offerDetails == null) {
                return
            }

            val priceInfo = extractPriceInfo(offerDetails)
            // A null from any of these aborts quietly. An offer whose phases are all free
            // therefore never reaches the event, because its third value is null.
            val currency = priceInfo.first ?: return
            val normalPrice = priceInfo.second ?: return
            val pdReportingPrice = priceInfo.third ?: return
            // Micros are converted to currency units, so 4990000 becomes 4.99.
            val pdReportingPriceValue = pdReportingPrice / 1_000_000.toDouble()

            val fbLogger = com.facebook.appevents.k_2(activity, null)
            val params = Bundle()
            params.putString("fb_currency", currency)
            params.putString("fb_order_id", purchase.orderId)

            // Trial status depends only on the cheapest phase being zero, not on the phase order.
            val isFreeTrail = normalPrice == 0L
            val eventName = if (isFreeTrail) "StartTrial" else "Subscribe"

            // Trials report a value of 0.0. Paid offers report the last non-zero phase price, not
            // the cheapest one.
            fbLogger.e(
                eventName,
                if (isFreeTrail) 0.0 else pdReportingPriceValue,
                params
            )

            val iapRepo = IapRepo.getInstance(activity)
            iapRepo.setFreeTrail(isFreeTrail)

            if (isFreeTrail) {
                val jsonObject = JSONObject()
                jsonObject.put("orderId", purchase.orderId)
                jsonObject.put("currency", currency)
                jsonObject.put("valueToSum", pdReportingPriceValue)

                val localTimeOfBilling = purchase.c.optLong("purchaseTime")
                // The stored end time is the purchase time plus whatever serverTime the caller
                // passes.
                val purchaseEndTime = localTimeOfBilling + serverTime
                jsonObject.put("purchaseEndTime", purchaseEndTime)

                IapRepo.getInstance(activity).setFirstTimePd(jsonObject.toString())

                logError("purchaseEndTime $purchaseEndTime")
            }

            // Passing modeType 1 suppresses the Logcat dump. The event and the repo writes above
            // still happen.
            if (modeType != 1) {
                logError("****************************************** Iap Server Meta Log Begin ****************************************************")
                logError("isFreeTrail: $isFreeTrail")
                logError("metaTag: $metaTag")
                logError("currency: $currency")

                // The BigDecimal is built from the Double's string form, so it shows the same
                // digits the Double prints.
                val bigDecimalNormalPrice = BigDecimal(pdReportingPriceValue.toString())
                val normalPriceDouble = BigDecimal(pdReportingPriceValue.toString()).toDouble()
                logError("normalPrice: $pdReportingPriceValue, BigDecimal: $bigDecimalNormalPrice, Double: $normalPriceDouble")

                logError("orderId: ${purchase.orderId}")
                logError("$eventName purchaseParams: $params")
                logError("****************************************** Iap Server Meta Log End *******************************************************")
            }
        } catch (e: Exception) {
            // Any exception ends here, so the caller never learns the event failed.
            ErrorLogger.logError("", e)
        }
    }

    /**
     * This returns null when the purchase has no product or the offer's price info is incomplete.
     * Only the first product id is sent.
     */
    suspend fun retrofitRequestData(context: Context, type: String, purchase: Purchase, valueUSD: Long, offerDetails: ProductDetails.SubscriptionOfferDetails, adid: String): String? {

        val productId = purchase.products.firstOrNull() ?: return null

        val priceInfo = extractPriceInfo(offerDetails)
        val currency = priceInfo.first ?: return null
        val price = priceInfo.second ?: return null
        val priceAmountMicrosToSum = priceInfo.third ?: return null

        val jsonObject = JSONObject()

        jsonObject.put("packageName", purchase.c.optString("packageName"))
        jsonObject.put("subscriptionId", productId)
        jsonObject.put("token", purchase.purchaseToken)
        jsonObject.put("currency", currency)
        // "value" carries the last non-zero price in micros, while "isFree" below is judged from
        // the cheapest price.
        jsonObject.put("value", priceAmountMicrosToSum)
        jsonObject.put("valueUSD", valueUSD)
        jsonObject.put("orderId", purchase.orderId)
        jsonObject.put("signature", purchase.signature)
        jsonObject.put("purchaseTime", purchase.c.optLong("purchaseTime"))

        val configs = AppBridge.configValues
        // A missing key falls back to an empty string. A non-String value throws
        // ClassCastException, which escapes this method because it sits outside any try.
        jsonObject.put("tag", configs[Logger2.decode("", "")] as String? ?: "")
        jsonObject.put("campaign", configs[Logger2.decode("", "")] as String? ?: "")

        // The attribution fields are best-effort. Fields put before a failure stay in the JSON,
        // and the ones after it are skipped.
        try {
            jsonObject.put("fb_anon_id", com.facebook.appevents.i_2.a(context))
            val activityIds = CampaignIdStore.getInstance()
            activityIds?.getCampaignIds()?.let { jsonObject.put("fb_campaign_ids", it) }

            val extinfo = JSONObject()
            Utility.setAppEventExtendedDeviceInfoParameters(extinfo, context)
            // getString throws if the helper did not set "extinfo". That jumps to the catch and
            // leaves out both tracking flags.
            jsonObject.put("fb_extinfo", extinfo.getString("extinfo"))

            val isTrackingEnabled = !FacebookSdk.getLimitEventAndDataUsage(context)
            jsonObject.put("application_tracking_enabled", if (isTrackingEnabled) 1 else 0)

            val advertiserIDCollectionEnabled = AttributionIdentifiers.getAttributionIdentifiers(context)
            advertiserIDCollectionEnabled?.let { info -> jsonObject.put("advertiser_tracking_enabled", if (!info.isTrackingLimited) 1 else 0) }
        } catch (exception: Exception) {
            ErrorLogger.logError("islafuf", exception)
        }

        val configuration = context.resources.configuration
        // On API 24 and later the first entry of the locale list is used, with the single
        // configuration locale as a fallback when the list is empty.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locales = configuration.locales
            if (locales.isEmpty) configuration.locale else locales[0]
        } else {
            configuration.locale
        }
        jsonObject.put("country", locale.country.uppercase(Locale.ENGLISH))
        jsonObject.put("isFree", if (price == 0L) 1 else 0)
        jsonObject.put("type", type)

        try {
            // The coroutine suspends until the Firebase task's completion listener fires, then
            // resumes with the task result.
            val appInstanceId = suspendCoroutine<String?> { cont ->
                FirebaseAnalytics.getInstance(context).appInstanceId.addOnCompleteListener { task ->
                    cont.resume(task.result)
                }
            }
            jsonObject.put("appInstanceId", appInstanceId)
        } catch (e: Exception) {
            ErrorLogger.logError("isluf", e)
        }
        jsonObject.put("adid", adid)

        try {
            // The advertising ID lookup runs twice, once with the given context and once with the
            // application context. If the inner lookup fails, g_ad_id is just empty. If the outer
            // one fails, idfa becomes "unknown" and g_ad_id is not set.
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)

            val gaidInfo = try {
                AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val gaid = gaidInfo?.id ?: ""

            jsonObject.put("idfa", advertisingIdInfo.id)
            jsonObject.put("g_ad_id", gaid)
        } catch (exception: Exception) {
            jsonObject.put("idfa", "unknown")
            ErrorLogger.logError("isluf", exception)
        }

        return jsonObject.toString()
    }

    /**
     * The method validates its inputs, builds the payload, encrypts and posts it, and only logs
     * failures. Callers cannot tell whether the post succeeded.
     */
    suspend fun sendIapEvent(context: Context, modeType: Int, type: String, valueUSD: Long, purchase: Purchase?, offerDetails: ProductDetails.SubscriptionOfferDetails?, adid: String) {
        try {
            // The missing inputs are thrown as exceptions only so the catch at the end logs them.
            if (purchase == null) {
                throw NullPointerException("purchase is null")
            }
            if (offerDetails == null) {
                throw NullPointerException("offerDetails is null")
            }
            val data = retrofitRequestData(context, type, purchase, valueUSD, offerDetails, adid) ?: throw RuntimeException("retrofit request data some value error")

            var encryptData = ResponseDecoder.encrypt(context, data)
            // The cipher text is URL-encoded because it is placed in a form body. Package name and
            // version are inserted without encoding.
            encryptData = URLEncoder.encode(encryptData, "UTF-8")

            var versionName = ""
            try {
                versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ErrorLogger.logError("islig", e)
            }

            val requestData = "modetype=$modeType&data=$encryptData&pkg=${context.packageName}&version=$versionName"

            // A null response throws NullPointerException here, skipping decryption and the log
            // dump.
            val responseData = MiscUtils.httpPost(context, "https://pay.example/api/v1/subscription/pay", requestData)!!
            val decryptResponseData = ResponseDecoder.decrypt(context, responseData)

            if (modeType != 1) {
                logError("****************************************** Iap Server Log Begin ****************************************************")
                logError("data: $data")
                logError("encryptData: $encryptData")
                logError("requestData: $requestData")
                logError("responseData: $responseData")
                logError("decryptResponseData: $decryptResponseData")
                logError("****************************************** Iap Server Log End *******************************************************")
            }
        } catch (e: Throwable) {
            ErrorLogger.logError("islu", e)
        }
    }
}
