/*
 * Holds restrictive-parameter rules parsed from a JSON string taken from field k of the settings
 * object that i_2.k returns, and answers lookups against them. loadRules fills rules and
 * processEventNames, and getMatchedRuleType then reads a copy of rules. Both methods return early
 * when CrashReportGuard.isTracked(this) is true. Any other Throwable they raise goes to
 * CrashReportGuard.reportException.
 */
package app.eventrules

import android.util.Log
import com.facebook.e_2
import com.facebook.internal.i_2
import com.facebook.internal.q_2
import fensatix.CrashReportGuard
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

object EventRuleManager {

    val TAG: String? = EventRuleManager::class.java.canonicalName

    var enabled = false
    val rules: MutableList<RestrictiveRule> = ArrayList()

    /**
     * Names of events whose JSON object has a process_event_name key, whatever that key's value
     * is; an event is added here whether or not it also gets a rule.
     */
    val processEventNames: MutableSet<String> = CopyOnWriteArraySet()

    /**
     * Returns the value mapped to paramKey in the first rule whose eventName equals eventName, or
     * null when nothing matches; for example, a rule for purchase with restrictiveParams {card: X}
     * gives X for (purchase, card) and null for (purchase, amount).
     */
    fun getMatchedRuleType(eventName: String?, paramKey: String?): String? {
        if (CrashReportGuard.isTracked(this)) {
            return null
        }

        try {
            try {
                // Loops over a copy, so changes that loadRules later makes to rules do not affect
                // this loop.
                val newRules: List<RestrictiveRule> = ArrayList<RestrictiveRule>(rules)

                for (rule in newRules) {
                    if (rule == null || eventName != rule.eventName) {
                        continue
                    }
                    val keys: Set<String?> = rule.restrictiveParams.keys
                    for (key in keys) {
                        if (paramKey == key) {
                            return rule.restrictiveParams[key]
                        }
                    }
                }
            } catch (ignored: Exception) {
                // Exceptions from the lookup are only logged, and the method then returns null as
                // if no rule matched.
                Log.w(TAG, "getMatchedRuleType failed", ignored)
            }
            return null
        } catch (th: Throwable) {
            CrashReportGuard.reportException(th, this)
        }
        return null
    }

    /**
     * Replaces both collections with the contents of the settings rule string, and leaves them
     * untouched when the settings are missing or the string is null or empty.
     */
    fun loadRules() {
        if (CrashReportGuard.isTracked(this)) {
            return
        }

        try {
            val settings = i_2.k(e_2.b(), false)
                ?: return

            val ruleString = settings.k
            if (ruleString == null || ruleString.isEmpty()) {
                return
            }

            // A malformed string throws here, before rules.clear, so the rules loaded earlier stay
            // in place.
            val jsonObject = JSONObject(ruleString)
            try {
                rules.clear()

                try {
                    processEventNames.clear()
                    val iterator = jsonObject.keys()
                    while (iterator.hasNext()) {
                        val eventName = iterator.next()
                        // getJSONObject throws when a value is not a JSON object; the catch below
                        // then ends the loop, and only the events read before it are kept.
                        val jsonValue = jsonObject.getJSONObject(eventName)
                        if (jsonValue != null) {
                            val paramValue = jsonValue.optJSONObject("restrictive_param")
                            val paramMap: HashMap<String?, String?> = HashMap<String?, String?>()
                            var orphanRule = RestrictiveRule()
                            orphanRule.eventName = eventName
                            orphanRule.restrictiveParams = paramMap
                            // An event without a restrictive_param object is not added to rules,
                            // though it can still enter processEventNames.
                            if (paramValue != null) {
                                orphanRule.restrictiveParams = q_2.g(paramValue)
                                rules.add(orphanRule)
                            }
                            if (jsonValue.has("process_event_name")) {
                                processEventNames.add(eventName)
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
            } catch (ignored: Exception) {
            }
        } catch (ignored: Exception) {
        } catch (th: Throwable) {
            CrashReportGuard.reportException(th, this)
        }
    }

    class RestrictiveRule {
        var eventName: String? = null
        var restrictiveParams: HashMap<String?, String?> = HashMap<String?, String?>()
    }
}
