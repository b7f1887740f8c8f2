package app.filter

/**
 * One slider's saved value, as the batch editor keeps it: the same model as the filter screen's
 * backup (its type also read as adjustType).
 */
typealias AdjustFilterModel = AdjustFilterTypeAndValueModel
