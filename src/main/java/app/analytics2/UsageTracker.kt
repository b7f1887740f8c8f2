/*
 * Sends usage analytics events. Each report*Usage method builds a key from a category prefix and
 * the given type, and stops early if LogCounter already holds that key. It then branches on
 * AppSettings.isOsCheckPassed: the passed branch logs a "new" event only when LogCounter's count
 * for the category is 1, and the other branch always logs an "old" event. Both branches add a
 * screen suffix taken from MiscUtils.lastState, then record the key. reportSubSuccess and
 * reportAdjustInfo log on every call while AnalyticsTracker.application is set, either as a test
 * message through AnalyticsRequest or as an EventLogger event.
 */
package app.analytics2

import android.content.Context
import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.base2.BaseAppActivity
import analytics.EventLogger
import app.filedata.AppSettings
import app.init.AppInitializer
import app.logging.Logger2
import app.misc.MiscUtils
import app.analytics.AnalyticsRequest
import app.compat.LogCounter
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.PreinstallUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own; the once-only memory is read from LogCounter and the screen number
 * from MiscUtils.lastState.
 */
object UsageTracker
{
    // Reports the general category once per docType; the report*Usage methods below follow the
    // same steps with a different prefix, count category and event names.
    fun reportGeneralUsage(
        activity: Context,
        docType: String,
        isCropBy: String,
    )
    {
        // For docType "pdf" this gives "generalpdf", and that key blocks every later call with the
        // same docType while it stays in LogCounter.logs.
        val LOG_KEY = "general" + docType

        // Each key is reported only once
        if (!LogCounter.containsLog(LOG_KEY))
        {
            // A passed check selects the new-user event and a failed check selects the old-user
            // event; the key is recorded in both cases.
            if (AppSettings.getInstance(activity).isOsCheckPassed())
            {
                var currentLog = "_home"
                // Count that LogCounter keeps under "general"; only a count of exactly 1 sends an
                // event on this branch.
                val lastLogCount = LogCounter.getLogCount("general")

                if (lastLogCount == 1)
                {
                    // The else branch overwrites the "_home" start value, so an unlisted number
                    // such as 0 or 12 gives an empty suffix. Example: docType "pdf" with lastState
                    // 2 logs "ngeneral_pdf_scan".
                    when (MiscUtils.lastState)
                    {
                        1 -> currentLog = "_home"
                        2 -> currentLog = "_scan"
                        3 -> currentLog = "_homeid"
                        4 -> currentLog = "_tooldoc"
                        5 -> currentLog = "_toolid"
                        6 -> currentLog = "_toolpspt"
                        7 -> currentLog = "_toolocr"
                        8 -> currentLog = "_homeocr"
                        9 -> currentLog = "_open"
                        10 -> currentLog = "_tcamera"
                        11 -> currentLog = "_timport"
                        else -> currentLog = ""
                    }

                    AnalyticsTracker
                        .logAction("general_new_uv", "ngeneral_" + docType + currentLog)
                }
            }
            else
            {
                // Same mapping as above, with no count check; lastState 9 and docType "pdf" give
                // "ogeneral_pdf_open".
                var currentLog = "_home"

                when (MiscUtils.lastState)
                {
                    1 -> currentLog = "_home"
                    2 -> currentLog = "_scan"
                    3 -> currentLog = "_homeid"
                    4 -> currentLog = "_tooldoc"
                    5 -> currentLog = "_toolid"
                    6 -> currentLog = "_toolpspt"
                    7 -> currentLog = "_toolocr"
                    8 -> currentLog = "_homeocr"
                    9 -> currentLog = "_open"
                    10 -> currentLog = "_tcamera"
                    11 -> currentLog = "_timport"
                    else -> currentLog = ""
                }

                AnalyticsTracker
                    .logAction("general_old_uv", "ogeneral_" + docType + currentLog)
            }

            // Recorded even when the new-user branch sent nothing because the count was not 1, so
            // later calls with this key report nothing.
            LogCounter.logs.add(LOG_KEY)
        }
    }

    // OCR variant: the key is "ocr" + cropType, the count category is "ocr", and the events are
    // ocr_new_uv or ocr_old_uv with label prefix "nocr_" or "oocr_".
    fun reportOcrUsage(
        activity: Context,
        cropType: String,
    )
    {
        val LOG_KEY = "ocr" + cropType

        if (!LogCounter.containsLog(LOG_KEY))
        {
            if (AppSettings.getInstance(activity).isOsCheckPassed())
            {
                val lastLogCount = LogCounter.getLogCount("ocr")
                // Starts empty, and the when below has no else branch, so an unlisted lastState
                // leaves no suffix, the same result the else branch gives in the general and doc
                // methods.
                var currentLog = ""

                if (lastLogCount == 1)
                {
                    when (MiscUtils.lastState)
                    {
                        1 -> currentLog = "_home"
                        2 -> currentLog = "_scan"
                        3 -> currentLog = "_homeid"
                        4 -> currentLog = "_tooldoc"
                        5 -> currentLog = "_toolid"
                        6 -> currentLog = "_toolpspt"
                        7 -> currentLog = "_toolocr"
                        8 -> currentLog = "_homeocr"
                        9 -> currentLog = "_open"
                        10 -> currentLog = "_tcamera"
                        11 -> currentLog = "_timport"
                    }

                    // Example: cropType "auto", count 1 and lastState 7 log "nocr_auto_toolocr".
                    AnalyticsTracker
                        .logAction("ocr_new_uv", "nocr_" + cropType + currentLog)
                }
            }
            else
            {
                // The old-user branch needs no count; lastState 11 with cropType "auto" gives
                // "oocr_auto_timport".
                var currentLog = ""

                when (MiscUtils.lastState)
                {
                    1 -> currentLog = "_home"
                    2 -> currentLog = "_scan"
                    3 -> currentLog = "_homeid"
                    4 -> currentLog = "_tooldoc"
                    5 -> currentLog = "_toolid"
                    6 -> currentLog = "_toolpspt"
                    7 -> currentLog = "_toolocr"
                    8 -> currentLog = "_homeocr"
                    9 -> currentLog = "_open"
                    10 -> currentLog = "_tcamera"
                    11 -> currentLog = "_timport"
                }

                AnalyticsTracker
                    .logAction("ocr_old_uv", "oocr_" + cropType + currentLog)
            }

            // Added after either branch, so this cropType is not reported again.
            LogCounter.logs.add(LOG_KEY)
        }
    }

    // Passport variant; it takes a BaseAppActivity and passes it to AppSettings the same way the
    // Context is passed in the other methods.
    fun reportPassportUsage(
        activity: BaseAppActivity,
        cropType: String,
    )
    {
        // The key prefix is "pspt", while the count below is read under the category "passport".
        val LOG_KEY = "pspt" + cropType

        if (!LogCounter.containsLog(LOG_KEY))
        {
            if (AppSettings.getInstance(activity).isOsCheckPassed())
            {
                val lastLogCount = LogCounter.getLogCount("passport")
                var currentLog = ""

                if (lastLogCount == 1)
                {
                    when (MiscUtils.lastState)
                    {
                        1 -> currentLog = "_home"
                        2 -> currentLog = "_scan"
                        3 -> currentLog = "_homeid"
                        4 -> currentLog = "_tooldoc"
                        5 -> currentLog = "_toolid"
                        6 -> currentLog = "_toolpspt"
                        7 -> currentLog = "_toolocr"
                        8 -> currentLog = "_homeocr"
                        9 -> currentLog = "_open"
                        10 -> currentLog = "_tcamera"
                        11 -> currentLog = "_timport"
                    }

                    // Example: cropType "auto", count 1 and lastState 6 log "npspt_auto_toolpspt".
                    AnalyticsTracker
                        .logAction("pspt_new_uv", "npspt_" + cropType + currentLog)
                }
            }
            else
            {
                var currentLog = ""

                when (MiscUtils.lastState)
                {
                    1 -> currentLog = "_home"
                    2 -> currentLog = "_scan"
                    3 -> currentLog = "_homeid"
                    4 -> currentLog = "_tooldoc"
                    5 -> currentLog = "_toolid"
                    6 -> currentLog = "_toolpspt"
                    7 -> currentLog = "_toolocr"
                    8 -> currentLog = "_homeocr"
                    9 -> currentLog = "_open"
                    10 -> currentLog = "_tcamera"
                    11 -> currentLog = "_timport"
                }

                // Sent on every first call that fails the check; lastState 1 gives
                // "opspt_auto_home" for cropType "auto".
                AnalyticsTracker
                    .logAction("pspt_old_uv", "opspt_" + cropType + currentLog)
            }

            // Marks this cropType as done for passport whether or not an event went out.
            LogCounter.logs.add(LOG_KEY)
        }
    }

    // Erase variant: the key is "erase" + cropType, the count category is "erase", and the events
    // are erase_new_uv or erase_old_uv.
    fun reportEraseUsage(
        activity: Context,
        cropType: String,
    )
    {
        val LOG_KEY = "erase" + cropType

        if (!LogCounter.containsLog(LOG_KEY))
        {
            if (AppSettings.getInstance(activity).isOsCheckPassed())
            {
                val lastLogCount = LogCounter.getLogCount("erase")
                var currentLog = ""

                if (lastLogCount == 1)
                {
                    when (MiscUtils.lastState)
                    {
                        1 -> currentLog = "_home"
                        2 -> currentLog = "_scan"
                        3 -> currentLog = "_homeid"
                        4 -> currentLog = "_tooldoc"
                        5 -> currentLog = "_toolid"
                        6 -> currentLog = "_toolpspt"
                        7 -> currentLog = "_toolocr"
                        8 -> currentLog = "_homeocr"
                        9 -> currentLog = "_open"
                        10 -> currentLog = "_tcamera"
                        11 -> currentLog = "_timport"
                    }

                    // Example: cropType "auto", count 1 and lastState 3 log "nerase_auto_homeid".
                    AnalyticsTracker
                        .logAction("erase_new_uv", "nerase_" + cropType + currentLog)
                }
            }
            else
            {
                var currentLog = ""

                when (MiscUtils.lastState)
                {
                    1 -> currentLog = "_home"
                    2 -> currentLog = "_scan"
                    3 -> currentLog = "_homeid"
                    4 -> currentLog = "_tooldoc"
                    5 -> currentLog = "_toolid"
                    6 -> currentLog = "_toolpspt"
                    7 -> currentLog = "_toolocr"
                    8 -> currentLog = "_homeocr"
                    9 -> currentLog = "_open"
                    10 -> currentLog = "_tcamera"
                    11 -> currentLog = "_timport"
                }

                // An unlisted lastState leaves the empty start value, so the label ends with the
                // cropType, as in "oerase_auto".
                AnalyticsTracker
                    .logAction("erase_old_uv", "oerase_" + cropType + currentLog)
            }

            // Recorded last, after the event call has returned.
            LogCounter.logs.add(LOG_KEY)
        }
    }

    // Logs a sub_success event that carries log as its action. It does nothing while
    // AnalyticsTracker.application is null, and it has no LogCounter guard, so each call sends
    // again.
    fun reportSubSuccess(log: String)
    {
        AnalyticsTracker.application?.let {
            // With test ads enabled, the event goes out as a text message and not through
            // EventLogger; log "x" gives "Analytics_Event = sub_success x".
            if (AppInitializer.testAdsEnabled)
            {
                val eventName = "sub_success"
                val eventVal = log
                val fullIdr = "Analytics_Event = $eventName $eventVal"

                // Launched in GlobalScope on the IO dispatcher and not awaited, so the method can
                // return before the request finishes and never sees its result.
                GlobalScope.launch(Dispatchers.IO) {
                    AnalyticsRequest(
                        application = it,
                        message = fullIdr,
                    ).call()
                }

                Logger2.log("NO EVENT = $eventName $eventVal")
            }
            else
            {
                // Called before each EventLogger event sent by this object.
                AnalyticsTracker.setupChannel(it)

                val params = Bundle()
                params.putString("action", log)

                // The attribution network is added only when it has characters; otherwise the
                // bundle holds just the action.
                val network = AnalyticsTracker.getAttributionNetwork()

                if (network.isNotEmpty())
                    params.putString("adjust_channel_network", network)

                EventLogger.logEvent(
                    application = it,
                    event = "sub_success",
                    params = params,
                    true,
                )
            }
        }
    }

    // Logs the caller's data plus one preinstall_pre_data entry built from four Adjust preinstall
    // lookups. The data is copied into a new map first, so the caller's map is not changed by this
    // method.
    fun reportAdjustInfo(context: Context, data: Map<String, String>)
    {
        val entries = mutableMapOf<String, String>()
        entries.putAll(data)

        val logger = AdjustFactory.getLogger()

        // Preinstall payload from each lookup method; a failing one is marked as error
        val builder = StringBuilder()

        // Each lookup has its own try, so a thrown exception marks only its own slot. If the
        // second lookup throws, the text reads "d1:<payload>|d2:error|d3:<payload>|d4:<payload>".
        // A null payload is written as the text "null" by the string template.
        try
        {
            builder.append(
                "d1:${
                    PreinstallUtil.getPayloadFromSystemProperty(context.packageName, logger)
                }",
            )
        } catch (e: Exception)
        {
            builder.append("d1:error")
        }

        // The "|" separator is part of each later slot, error text included, so the four slots
        // always appear in order from d1 to d4.
        try
        {
            builder.append(
                "|d2:${
                    PreinstallUtil.getPayloadFromSystemPropertyReflection(
                        context.packageName,
                        logger
                    )
                }",
            )
        } catch (e: Exception)
        {
            builder.append("|d2:error")
        }

        // Third lookup reads the payload by file path, and the fourth does the same through
        // reflection.
        try
        {
            builder.append(
                "|d3:${
                    PreinstallUtil.getPayloadFromSystemPropertyFilePath(
                        context.packageName,
                        logger
                    )
                }",
            )
        } catch (e: Exception)
        {
            builder.append("|d3:error")
        }

        try
        {
            builder.append(
                "|d4:${
                    PreinstallUtil.getPayloadFromSystemPropertyFilePathReflection(
                        context.packageName, logger
                    )
                }",
            )
        } catch (e: Exception)
        {
            builder.append("|d4:error")
        }

        val adjustPreData = builder.toString()

        // put replaces any caller entry with the same key, so this text always wins.
        entries.put("preinstall_pre_data", adjustPreData)

        AnalyticsTracker.application?.let {

            if (entries.isEmpty()) return

            // Test mode sends one message per entry; otherwise all entries travel in a single
            // event.
            if (AppInitializer.testAdsEnabled)
            {
                entries.forEach { entry ->
                    val eventName = entry.key
                    val eventVal = entry.value
                    val fullIdr = "Analytics_Event = $eventName $eventVal"

                    // Each entry gets its own coroutine on the IO dispatcher, so the messages can
                    // be sent at the same time and arrive in any order.
                    GlobalScope.launch(Dispatchers.IO) {
                        AnalyticsRequest(
                            application = it,
                            message = fullIdr,
                        ).call()
                    }

                    Logger2.log("NO EVENT = $eventName $eventVal")
                }
            }
            else
            {
                AnalyticsTracker.setupChannel(it)

                val params = Bundle()

                // Each entry becomes a string parameter. "action" is set after the loop, so a
                // caller entry named action is overwritten by "custom_adjust_info".
                entries.forEach { entry ->
                    params.putString(entry.key, entry.value)
                }

                params.putString("action", "custom_adjust_info")
                EventLogger.logEvent(
                    application = it,
                    event = "custom_adjust_info",
                    params = params,
                    true,
                )
            }
        }
    }

    // Doc variant of reportGeneralUsage: the key is "doc" + docType, the count category is "doc",
    // and the events are docs_new_uv or docs_old_uv with prefix "ndoc_" or "odoc_".
    fun reportDocUsage(
        activity: Context,
        docType: String,
        isCropBy: String,
    )
    {
        val LOG_KEY = "doc" + docType

        if (!LogCounter.containsLog(LOG_KEY))
        {
            if (AppSettings.getInstance(activity).isOsCheckPassed())
            {
                val lastLogCount = LogCounter.getLogCount("doc")
                // The "_home" start value is always replaced, because the when below ends in an
                // else branch.
                var currentLog = "_home"

                if (lastLogCount == 1)
                {
                    when (MiscUtils.lastState)
                    {
                        1 -> currentLog = "_home"
                        2 -> currentLog = "_scan"
                        3 -> currentLog = "_homeid"
                        4 -> currentLog = "_tooldoc"
                        5 -> currentLog = "_toolid"
                        6 -> currentLog = "_toolpspt"
                        7 -> currentLog = "_toolocr"
                        8 -> currentLog = "_homeocr"
                        9 -> currentLog = "_open"
                        10 -> currentLog = "_tcamera"
                        11 -> currentLog = "_timport"
                        else -> currentLog = ""
                    }

                    // Example: docType "pdf", count 1 and lastState 4 log "ndoc_pdf_tooldoc".
                    AnalyticsTracker
                        .logAction("docs_new_uv", "ndoc_" + docType + currentLog)
                }
            }
            else
            {
                var currentLog = "_home"

                when (MiscUtils.lastState)
                {
                    1 -> currentLog = "_home"
                    2 -> currentLog = "_scan"
                    3 -> currentLog = "_homeid"
                    4 -> currentLog = "_tooldoc"
                    5 -> currentLog = "_toolid"
                    6 -> currentLog = "_toolpspt"
                    7 -> currentLog = "_toolocr"
                    8 -> currentLog = "_homeocr"
                    9 -> currentLog = "_open"
                    10 -> currentLog = "_tcamera"
                    11 -> currentLog = "_timport"
                    else -> currentLog = ""
                }

                // lastState 8 with docType "pdf" gives "odoc_pdf_homeocr".
                AnalyticsTracker
                    .logAction("docs_old_uv", "odoc_" + docType + currentLog)
            }

            // Recorded after either branch, even when no event was sent.
            LogCounter.logs.add(LOG_KEY)
        }
    }

    // ID card variant: the key is "id" + docType, the count is read under "id_card", and the
    // events are id_new_uv or id_old_uv with prefix "nid_" or "oid_".
    fun reportIdCardUsage(
        activity: BaseAppActivity,
        docType: String,
        isCropBy: String,
    )
    {
        val LOG_KEY = "id" + docType

        if (!LogCounter.containsLog(LOG_KEY))
        {
            if (AppSettings.getInstance(activity).isOsCheckPassed())
            {
                val lastLogCount = LogCounter.getLogCount("id_card")
                var currentLog = "_home"

                if (lastLogCount == 1)
                {
                    when (MiscUtils.lastState)
                    {
                        1 -> currentLog = "_home"
                        2 -> currentLog = "_scan"
                        3 -> currentLog = "_homeid"
                        4 -> currentLog = "_tooldoc"
                        5 -> currentLog = "_toolid"
                        6 -> currentLog = "_toolpspt"
                        7 -> currentLog = "_toolocr"
                        8 -> currentLog = "_homeocr"
                        9 -> currentLog = "_open"
                        10 -> currentLog = "_tcamera"
                        11 -> currentLog = "_timport"
                        else -> currentLog = ""
                    }

                    // Example: docType "pdf", count 1 and lastState 5 log "nid_pdf_toolid".
                    AnalyticsTracker
                        .logAction("id_new_uv", "nid_" + docType + currentLog)
                }
            }
            else
            {
                var currentLog = "_home"

                when (MiscUtils.lastState)
                {
                    1 -> currentLog = "_home"
                    2 -> currentLog = "_scan"
                    3 -> currentLog = "_homeid"
                    4 -> currentLog = "_tooldoc"
                    5 -> currentLog = "_toolid"
                    6 -> currentLog = "_toolpspt"
                    7 -> currentLog = "_toolocr"
                    8 -> currentLog = "_homeocr"
                    9 -> currentLog = "_open"
                    10 -> currentLog = "_tcamera"
                    11 -> currentLog = "_timport"
                    else -> currentLog = ""
                }

                // An unlisted lastState reaches the else branch and gives "oid_pdf" for docType
                // "pdf".
                AnalyticsTracker
                    .logAction("id_old_uv", "oid_" + docType + currentLog)
            }

            // After this point, every later call with the same docType returns at once while the
            // key stays in LogCounter.logs.
            LogCounter.logs.add(LOG_KEY)
        }
    }
}
