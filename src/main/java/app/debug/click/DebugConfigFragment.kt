/*
 * Shows a debug dialog that lists the current values of several remote config keys as plain text.
 * show_rate is looked up in order: first the "show_rate" field of the remote "common_config" JSON
 * when remote config is ready, then the "extends_data" JSON in the config preferences, and finally
 * "1". The other keys are read straight from ConfigValues with their defaults. All lines are
 * joined into the tv_content text view.
 */
package app.debug.click

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject
import config.ConfigProvider
import config.ConfigValues
import app.dialog2.BaseDialogFragment
import zalrorio.scan.pdf.scanner.free.R

class DebugConfigFragment : BaseDialogFragment() {
    override fun getLayoutRes(): Int = R.layout.fragment_debug_config

    override fun setupView(view: View, activity: FragmentActivity) {
        var literalValue: String? = null
        // A null readiness result counts as not ready, so the remote step is skipped.
        if ((ConfigValues.isRemoteConfigReady(activity) ?:false)) {
            try {
                // configKey is always null here, so the lookup key is always "common_config".
                val configKey: String? = null
                val configs = ConfigProvider.getInstance()
                    .getString(if(TextUtils.isEmpty(configKey)) "common_config" else configKey!!, "")
                if (!TextUtils.isEmpty(configs)) {
                    val jsonObject = JSONObject(configs!!)
                    if (jsonObject.has("show_rate")) {
                        literalValue = jsonObject.optString("show_rate", "1")
                    }
                }
            } catch (e: Exception) {
                // Malformed remote JSON leaves literalValue null, so the preference fallback below
                // still runs.
                e.printStackTrace()
            }
        }
        // This branch runs when remote config is not ready, its JSON is empty or bad, or the JSON
        // has no show_rate key; for example, a remote {"a":1} falls through to here.
        if (literalValue == null) {
            //json
            val apkExtendConfig = ConfigValues.getPreferences(activity).getString("extends_data", "")
            if (apkExtendConfig != "") {
                try {
                    val jsonObject = JSONObject(apkExtendConfig!!)
                    literalValue = if (jsonObject.has("show_rate")) {
                        jsonObject.optString("show_rate", "1")
                    } else {
                        "1"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse failure gives "1". That includes a null preference, because its !!
                    // throws inside the try.
                    literalValue = "1"
                }
            } else {
                literalValue = "1"
            }
        }
        ConfigValues.getString("www", "0")
        ConfigValues.getString("www", "0")
        ConfigValues.getString("www", "0")
        ConfigValues.getString("www", "0")
        ConfigValues.getString("www", "0")
        ConfigValues.getString("www", "0")
        val userSatisfactionAsk = ConfigValues.getString("user_satisfaction_ask", "0")
        val isShowRateSetting = ConfigValues.getString("is_show_rate_setting", "0")
        ConfigValues.getString("www", "0")
        ConfigValues.getString("www", "0")
        val resultAskPopDialog = ConfigValues.getString("result_ask_pop_dialog", "0")
        val isShowSplashAd = ConfigValues.getString("is_show_splash_ad", "1")
        val intSplashLoadAdTime = ConfigValues.getString("int_splash_load_ad_times", "30")
        var stringBuilder = StringBuilder()
        // For a remote {"show_rate":"0"}, the first line reads "show_rate = 0". Each following
        // line shows one key with its value or its default.
        stringBuilder = stringBuilder.append("show_rate = $literalValue").append("\n")
            .append("result_ask_pop_dialog = $resultAskPopDialog").append("\n")
            .append("user_satisfaction_ask = $userSatisfactionAsk").append("\n")
            .append("isShowRateSetting = $isShowRateSetting").append("\n")
            .append("isShowSplashAd = $isShowSplashAd").append("\n")
            .append("intSplashLoadAdTime = $intSplashLoadAdTime").append("\n")
        val tv_content = view.findViewById<TextView>(R.id.tv_content)
        tv_content.text = stringBuilder
    }
}
