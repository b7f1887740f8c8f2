/*
 * Keeps a filter group's adjustment values in step with a saved snapshot. backupAdjustValues
 * records them, hasChangedValues compares the live filters with that list, and restoreAdjustValues
 * writes the saved values back. Restoring turns each saved value into a slider ratio with
 * valueToRatio, then back into a range percentage with percentToValue; both pivot on the default
 * value, and sharpen entries skip that conversion.
 */
package app.filter

import app.filter.adjust.AdjustValueAccess
import app.filter.group.BaseGroupAiFilter
import office.layout.LayoutHelper
import kotlin.math.abs

fun BaseGroupAiFilter.hasChangedValues(
    backupValues: ArrayList<AdjustFilterTypeAndValueModel>
): Boolean {
    // Checks every pair without stopping early. Backup types with no matching filter are ignored,
    // so an empty list yields false, and differences up to 0.0001 count as unchanged.
    var hasChanged = false
    for (adjustFilterBackup in backupValues) {
        for (adjustFilterBase in filters) {
            if (adjustFilterBackup.adjustFilterType == adjustFilterBase.type) {
                if (abs((adjustFilterBase.filter as AdjustValueAccess).b() - adjustFilterBackup.adjustValuePercent) > 0.0001f) {
                    hasChanged = true
                }
            }
        }

    }
    return hasChanged
}

/**
 * Stores the values by position: b() as the value, c() as defaultValue, f() as minValue and a() as
 * maxValue. Every filter must implement AdjustValueAccess, or the cast throws.
 */
fun BaseGroupAiFilter.backupAdjustValues(): ArrayList<AdjustFilterTypeAndValueModel> {
    val values = ArrayList<AdjustFilterTypeAndValueModel>()
    for (adjustFilterBase in filters) {
        values.add(
            AdjustFilterTypeAndValueModel(
                adjustFilterBase.type, (adjustFilterBase.filter as AdjustValueAccess).b(),
                adjustFilterBase.filter.c(), adjustFilterBase.filter.f(), adjustFilterBase.filter.a()
            )
        )
    }
    return values
}

fun BaseGroupAiFilter.restoreAdjustValues(backupList: ArrayList<AdjustFilterTypeAndValueModel>) {
    for (adjustFilterBackup in backupList) {
        for (adjustFilterBase in filters) {
            if (adjustFilterBackup.adjustFilterType == adjustFilterBase.type) {
                val adjustValueAccess = (adjustFilterBase.filter as AdjustValueAccess)
                // The range comes from the live filter, not from the backup; percentToValue reads
                // only its default, min and max.
                val model = AdjustFilterTypeAndValueModel(
                    adjustFilterBase.type, adjustValueAccess.b(),
                    adjustValueAccess.c(),
                    adjustValueAccess.f(), adjustValueAccess.a()
                )
                val sumFactorAdjust = if (adjustFilterBackup.adjustFilterType == AdjustType.SHARPEN) {
                    sharpenRatio(adjustFilterBackup)
                } else {
                    valueToRatio(adjustFilterBackup)
                }
                // Worked example with min 0, default 20 and max 100: a saved 0.6 gives factor 60,
                // then ratio 0.75, then slider 75, then percentToValue 60. So e() receives 0.6
                // again.
                val factor =

                    if (adjustFilterBackup.adjustFilterType == AdjustType.SHARPEN) {
                        adjustFilterBackup.adjustValuePercent

                    } else {
                        (percentToValue(
                            model,
                            LayoutHelper.roundFloatToInt((sumFactorAdjust * 100).toFloat())
                        ) / 100f)
                    }
                adjustValueAccess.e(factor)
                // Only the first filter of each type is restored.
                break
            }
        }
    }
}

// Maps the stored value to a 0..1 slider ratio, with the default value at 0.5
fun valueToRatio(adjustFilterTypeAndValueModel: AdjustFilterTypeAndValueModel) =
    adjustFilterTypeAndValueModel.run {
        // Example with min -100, default 0 and max 100: 0.25 gives factor -50 and ratio 0.25,
        // while 0.75 gives factor 50 and ratio 0.75.
        val offset = maxValue - minValue
        val factor = (adjustValuePercent * offset) + minValue
        when {
            factor <= minValue -> {
                0f
            }
            (factor < defaultValue) && (factor > minValue) -> {
                (factor - minValue).div(defaultValue - minValue) / 2
            }
            factor == defaultValue -> {
                0.5f
            }
            (factor > defaultValue) && (factor < maxValue) -> {
                0.5f + ((factor - defaultValue).div(maxValue - defaultValue) / 2)
            }
            else -> {
                1f
            }
        }
    }

/**
 * Has no 0.5 pivot. Inside the range it measures the distance from the default as a share of the
 * whole span. For example, min 0, default 0, max 100 and 0.3 give 0.3, and a factor below a
 * nonzero default gives a negative result.
 */
fun sharpenRatio(model: AdjustFilterTypeAndValueModel) = model.run {
    val offset = maxValue - minValue
    val factor = (adjustValuePercent * offset) + minValue
    when {
        factor <= minValue -> {
            0f
        }
        (factor > minValue) && (factor < maxValue) -> {
            (factor - defaultValue) / offset
        }
        else -> {
            1f
        }
    }
}

// Maps a 0..100 slider position (50 = default value) to a percentage of the min..max range
fun percentToValue(model: AdjustFilterTypeAndValueModel, percent: Int) = model.run {
    // Example with min 0, default 20 and max 100: 25 gives 10, 50 gives 20 and 75 gives 60.
    when {
        percent <= 0 -> 0f
        percent < 50 -> {
            val position = percent.toFloat()
            val value = ((defaultValue - minValue) * (position * 2f / 100f)) + minValue
            (value - minValue) / (maxValue - minValue) * 100f
        }
        percent == 50 -> (defaultValue - minValue) / (maxValue - minValue) * 100f
        percent < 100 -> {
            val fromMin = (((percent - 50).toFloat() / 100f) * 2f) * (maxValue - defaultValue) + defaultValue - minValue;
            fromMin / (maxValue - minValue) * 100f;
        }
        else -> 100f
    }
}
