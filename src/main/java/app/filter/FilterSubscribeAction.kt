package app.filter

import zalrorio.scan.pdf.scanner.free.logic.filter.FilterSubscribeHelper

/** Applies the automatic filter once the subscription page let it through. */
class FilterSubscribeAction(
    private val isIdCard: Boolean,
    private val helper: FilterSubscribeHelper,
    private val filter: FilterType
) : () -> Unit {
    override fun invoke() = FilterSubscribeHelper.applyAutoFilter(isIdCard, helper, filter)
}
