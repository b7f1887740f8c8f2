package app.filter

import app.filter.group.BaseGroupAiFilter

/**
 * The backup and restore of a filter group's slider values, in the static form some callers use.
 */
object AdjustFilterUtils {
    @JvmStatic
    fun backupAdjustValues(filter: BaseGroupAiFilter): ArrayList<AdjustFilterTypeAndValueModel> =
        filter.backupAdjustValues()

    @JvmStatic
    fun restoreAdjustValues(filter: BaseGroupAiFilter, backupList: ArrayList<AdjustFilterTypeAndValueModel>) =
        filter.restoreAdjustValues(backupList)

    @JvmStatic
    fun hasChangedValues(filter: BaseGroupAiFilter, backupValues: ArrayList<AdjustFilterTypeAndValueModel>): Boolean =
        filter.hasChangedValues(backupValues)
}
