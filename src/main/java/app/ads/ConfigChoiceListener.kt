/*
 * Handles a tick or untick in a multi-choice dialog for one ad config. It records the change in
 * checkedItems, joins the ticked labels into a bracketed list, stores the list in the matching
 * static field of AdConfigFragment, refreshes the owner and saves all five config strings. The
 * static fields are shared by every instance, so each click writes the latest value of every
 * config, not only its own.
 */
package app.ads

import android.content.DialogInterface
import app.adconfig.ConvenientSettings
import app.dispatch2.CallbackAdapter
import app.fileutil.PrefsManager

/**
 * Multi-choice listener that stores the selected ad sources of one ad config.
 */
class ConfigChoiceListener(
    val checkedItems: BooleanArray,
    val itemLabels: Array<String>,
    val configKey: String,
    val owner: AdConfigFragment
) : DialogInterface.OnMultiChoiceClickListener {

    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        checkedItems[which] = isChecked
        // Labels go in itemLabels order, not click order: with labels A, B, C and A and C ticked,
        // the loop appends "A,C," and the trailing comma is then trimmed. With nothing ticked no
        // comma is written, and the trim leaves the text alone.
        val sb = CallbackAdapter.newBuilder("[")
        for (i in itemLabels.indices) {
            if (checkedItems[i]) sb.append(itemLabels[i]).append(",")
        }
        if (sb.length > 0 && sb[sb.length - 1] == ',') {
            sb.deleteCharAt(sb.length - 1)
        }
        sb.append("]")
        // A configKey outside these five strings changes no field, but the refresh and the save
        // below still run.
        when (configKey) {
            "Full Config" -> AdConfigFragment.fullAdConfig = sb.toString()
            "APP Open Config" -> AdConfigFragment.appOpenAdConfig = sb.toString()
            "Reward Video Config" -> AdConfigFragment.rewardVideoAdConfig = sb.toString()
            "Banner Config" -> AdConfigFragment.bannerAdConfig = sb.toString()
            "Card Config" -> AdConfigFragment.cardAdConfig = sb.toString()
        }
        owner.refresh()
        // Persist the selection
        val ctx = owner.activity
        // Nothing is saved while the fragment has no activity, though the static field above has
        // already changed.
        if (ctx != null) {
            val settings = ConvenientSettings.getInstance(ctx)
            settings.fullAdConfig = AdConfigFragment.fullAdConfig
            settings.bannerAdConfig = AdConfigFragment.bannerAdConfig
            settings.cardAdConfig = AdConfigFragment.cardAdConfig
            settings.rewardVideoAdConfig = AdConfigFragment.rewardVideoAdConfig
            settings.appOpenAdConfig = AdConfigFragment.appOpenAdConfig
            PrefsManager.putString2(
                PrefsManager.getInstance(ctx),
                "debug_s_fac",
                AdConfigFragment.fullAdConfig
            )
            PrefsManager.putString2(
                PrefsManager.getInstance(ctx),
                "debug_s_bac",
                AdConfigFragment.bannerAdConfig
            )
            PrefsManager.putString2(
                PrefsManager.getInstance(ctx),
                "debug_s_cac",
                AdConfigFragment.cardAdConfig
            )
            PrefsManager.putString2(
                PrefsManager.getInstance(ctx),
                "debug_s_rvac",
                AdConfigFragment.rewardVideoAdConfig
            )
            PrefsManager.putString2(
                PrefsManager.getInstance(ctx),
                "debug_s_raoac",
                AdConfigFragment.appOpenAdConfig
            )
        }
    }
}
