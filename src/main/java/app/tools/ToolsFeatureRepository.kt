/*
 * Stores the user's chosen tool shortcuts as a JSON array of FeatureType names and keeps the list
 * at seven entries. loadFeatures reads the array from the in-memory settings field, falling back
 * to preferences, and then repairs it. An empty value becomes the defaults, short lists are topped
 * up by filterFeatures, and long ones are cut to the first seven. saveFeatures writes to both
 * places.
 */
package app.tools

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.log.Logger2
import app.pack.AppUtils
import org.json.JSONArray
import zalrorio.scan.pdf.scanner.free.utils.isOcrAvailable as isExtractTextSupported

object ToolsFeatureRepository {

    /**
     * Fallback order used to fill short selections. EXTRACT_TEXT is skipped when text extraction
     * is unavailable.
     */
    private val defaultFeatures = listOf(
        FeatureType.SCAN_DOCS,
        FeatureType.SCAN_ID_CARD,
        FeatureType.IMPORT_FILES,
        FeatureType.EXTRACT_TEXT,
        FeatureType.IMPORT_IMG,
        FeatureType.SHARE_PDF,
        FeatureType.SIGN,
        FeatureType.EDIT_PDF,
    )

    fun filterFeatures(context: Context, features: List<FeatureType>): ArrayList<FeatureType> {
        val toolItems = AppUtils.getToolItems()
        val finalSelectedFeatures = ArrayList(features)
        val size = finalSelectedFeatures.size
        val uniqueFeatures: HashSet<FeatureType> = finalSelectedFeatures.toHashSet()

        // Example: [SIGN, SHARE_PDF] with extraction available gains SCAN_DOCS, SCAN_ID_CARD,
        // IMPORT_FILES, EXTRACT_TEXT and IMPORT_IMG. That reaches seven before EDIT_PDF is
        // considered.
        if (size < 7) {
            val showExtractText = isExtractTextSupported(context)
            val defaultFeaturesFiltered = defaultFeatures.filter {
                if (!showExtractText) {
                    it != FeatureType.EXTRACT_TEXT
                } else {
                    true
                }
            }
            defaultFeaturesFiltered.forEach {
                if (finalSelectedFeatures.size < 7 && !uniqueFeatures.contains(it)) {
                    finalSelectedFeatures.add(it)
                    uniqueFeatures.add(it)
                }
            }
        }

        val updatedSelectedFeatures = ArrayList<FeatureType>()
        // Rebuilds the list in the order of AppUtils.getToolItems, so the saved order follows the
        // tool list rather than the order chosen. Types not among the tool items are dropped.
        toolItems.forEach { item ->
            if (finalSelectedFeatures.contains(item.featureType)) {
                updatedSelectedFeatures.add(item.featureType)
            }
        }
        saveFeatures(context, updatedSelectedFeatures)
        return updatedSelectedFeatures
    }

    fun saveFeatures(context: Context, selectedFeatures: ArrayList<FeatureType>) {
        val jsonArray = JSONArray()
        for (feature in selectedFeatures) {
            jsonArray.put(feature.name)
        }
        Logger2.log("testFeatures set $jsonArray")
        val settings = AppSettings.getInstance(context)
        val json = jsonArray.toString()
        settings.reservedText6 = json
        PrefsManager.getInstance(settings.context).putString("ps_tfa", json)
    }

    fun loadFeatures(context: FragmentActivity): List<FeatureType> {
        val settings = AppSettings.getInstance(context)
        // reservedText6 acts as a cache, and preferences are read only when it is null.
        if (settings.reservedText6 == null) {
            settings.reservedText6 = PrefsManager.getInstance(settings.context).getString("ps_tfa", "")
        }
        val jsonString = settings.reservedText6!!
        if (jsonString.isEmpty()) {
            // With no saved value, the defaults minus IMPORT_IMG (seven entries) are used and
            // saved.
            val defaultList = ArrayList(defaultFeatures)
            defaultList.remove(FeatureType.IMPORT_IMG)
            saveFeatures(context, defaultList)
            return defaultList
        }

        val jsonArray = JSONArray(jsonString)
        val featuresList = ArrayList<FeatureType>()

        for (i in 0 until jsonArray.length()) {
            val featureName = jsonArray.optString(i) ?: continue
            // Names that match no FeatureType are skipped rather than failing the load.
            val feature = runCatching { FeatureType.valueOf(featureName) }.getOrNull()
            feature?.let { runCatching { featuresList.add(it) } }
        }

        val featuresToReturn = when {
            // Short lists go through filterFeatures, which also saves the result. Trimmed lists
            // are not saved here.
            featuresList.size < 7 -> filterFeatures(context, featuresList)
            featuresList.size > 7 -> featuresList.subList(0, 7)
            else -> featuresList
        }

        return featuresToReturn
    }

}
