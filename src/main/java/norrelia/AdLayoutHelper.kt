package norrelia

import android.app.Activity
import android.content.Context

import com.facebook.ads.AudienceNetworkActivity
import com.google.android.gms.ads.AdActivity
import com.inmobi.ads.rendering.InMobiAdActivity

import adid.AdUnitId
import app.pack.AppUtils
import app.base2.BaseAppActivity
import device.DeviceUtils
import app.fileutil.LanguageUtil
import logging.Logger2
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugChecks
import region.DeviceType

import java.util.LinkedHashMap
import java.util.Locale
import zalrorio.scan.pdf.scanner.free.R

/**
 * Selects ad layouts by device type and region, and detects ad activities.
 */
object AdLayoutHelper {

    fun getAdLayoutId(context: Context): Int {
        return if (DeviceUtils.isTablet(context)) {
            if (context.isRussianRegion) R.layout.ad_layout_tablet_ru else R.layout.ad_layout_tablet
        } else {
            if (context.isRussianRegion) R.layout.ad_layout_phone_ru else R.layout.ad_layout_phone
        }
    }

    fun getNativeAdLayoutId(context: Context): Int {
        return if (DeviceUtils.isTablet(context)) {
            if (context.isRussianRegion) R.layout.ad_native_tablet_ru else R.layout.ad_native_tablet
        } else {
            if (context.isRussianRegion) R.layout.ad_native_phone_ru else R.layout.ad_native_phone
        }
    }

    fun getAdLayoutIdForType(activity: BaseAppActivity): Int {
        return if (activity.isRussianRegion) {
            if (DeviceUtils.isTablet(activity)) R.layout.ad_typed_tablet_ru else R.layout.ad_typed_phone_ru
        } else {
            if (DeviceUtils.isTablet(activity)) R.layout.ad_typed_tablet else R.layout.ad_typed_phone
        }
    }

    fun logAdConfig(adConfigs: LinkedHashMap<AdUnitId, String>, context: Context) {
        DebugChecks.check(context)
    }

    fun isAdActivity(activity: Activity): Boolean {
        val className = activity.javaClass.simpleName
        val matchesAdClassName = className.startsWith(Logger2.decode("", "")) &&
                className.endsWith(Logger2.decode("", ""))

        return activity is AdActivity ||
                activity is AudienceNetworkActivity ||
                activity is InMobiAdActivity ||
                matchesAdClassName
    }

    /** [isRussianRegion] in the form the splash config calls. */
    @JvmName("isRussianRegionOf")
    fun isRussianRegion(context: Context): Boolean = context.isRussianRegion

    val Context.isRussianRegion: Boolean
        get() {
            val countryCode = AppUtils.detectCountryCode(this)
            return countryCode.uppercase(Locale.ROOT) == Logger2.decode("", "") &&
                    LanguageUtil.getLanguage2(this) == DeviceType.RU
        }
}
