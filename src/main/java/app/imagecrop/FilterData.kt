/*
 * Holds a filter choice and a map from adjustment type to AdjustValue, and FilterDataHelper
 * converts it to and from a JSON object keyed filter_type and para_list. Serializing writes every
 * map entry with its type name, value and value_real. Parsing rebuilds the map and rescales
 * sharpen entries that lack value_real; toJson always writes that key, so those entries are not
 * rescaled a second time.
 */
package app.imagecrop

import app.bridge2.ErrorLogger
import app.filter.AdjustType
import app.filter.FilterType
import org.json.JSONArray
import org.json.JSONObject

data class FilterData(
    var groupFilterType: FilterType = FilterType.ORIGINAL,
    val adjustableParaHashMap: HashMap<AdjustType, AdjustValue> = HashMap()
) {
    /** The name most callers read the adjust map under. */
    val adjustParams: HashMap<AdjustType, AdjustValue> get() = adjustableParaHashMap
}

object FilterDataHelper {

    fun fromJson(json: String): FilterData? {
        // Empty input means no filter data, matching toJson's empty output for null.
        if (json.isEmpty()) return null
        val filterData = FilterData()
        try {
            val obj = JSONObject(json)
            val filterStr = obj.getString("filter_type")
            filterData.groupFilterType = FilterType.FilterTypeParser.fromName(filterStr)
            val jsonArray = obj.getJSONArray("para_list")
            for (i in 0 until jsonArray.length()) {
                val paraObj = jsonArray.getJSONObject(i)
                val typeStr = paraObj.getString("type")
                // valueOf throws on an unknown name, which ends the loop: entries read before it
                // are kept, and it and every later entry are dropped.
                val adjustType = AdjustType.valueOf(typeStr)
                val percentValue = paraObj.getDouble("value")
                // -9999 marks an entry stored without an actual value
                var actualValue = -9999.0
                if (paraObj.has("value_real")) {
                    actualValue = paraObj.getDouble("value_real")
                }
                // A sharpen entry with no actual value has its percent remapped so 0..0.5 gives 0
                // and 0.5..1 spreads over 0..1, e.g. 0.75 gives (0.75 - 0.5) * 2 = 0.5 and 1.0
                // stays 1.0.
                if (adjustType == AdjustType.SHARPEN && !paraObj.has("value_real")) {
                    if (percentValue <= 0.5) {
                        filterData.adjustableParaHashMap[adjustType] = AdjustValue(0f, actualValue.toFloat())
                    } else {
                        filterData.adjustableParaHashMap[adjustType] = AdjustValue(
                            (((percentValue - 0.5) * 2)).toFloat(), actualValue.toFloat())
                    }
                } else {
                    filterData.adjustableParaHashMap[adjustType] = AdjustValue(percentValue.toFloat(), actualValue.toFloat())
                }
            }
        } catch (e: Exception) {
            // A missing filter_type or para_list also lands here, returning the defaults or the
            // entries read so far rather than null.
            ErrorLogger.logException("gwerehx", e)
        }
        return filterData
    }

    fun toJson(filterData: FilterData?): String {
        if (filterData == null) return ""
        val obj = JSONObject()
        obj.put("filter_type", filterData.groupFilterType.name)
        val jsonArray = JSONArray()
        // Entries come out in HashMap iteration order, so para_list order is not fixed from one
        // run to another.
        for (adjustType in filterData.adjustableParaHashMap.keys) {
            val adjustValue = filterData.adjustableParaHashMap[adjustType]
            if (adjustValue != null) {
                val paraObj = JSONObject()
                paraObj.put("type", adjustType.name)
                paraObj.put("value", adjustValue.percentValue)
                paraObj.put("value_real", adjustValue.actualValue)
                jsonArray.put(paraObj)
            }
        }
        obj.put("para_list", jsonArray)
        return obj.toString()
    }
}
