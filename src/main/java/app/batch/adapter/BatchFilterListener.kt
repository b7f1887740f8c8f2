package app.batch.adapter

import app.filter.AdjustFilterUtils
import app.filter.AdjustType
import app.filter.group.BaseGroupAiFilter
import zalrorio.scan.pdf.scanner.free.logic.file.batch.BatchEditAiDocumentActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.ModifyFilterValueView

/**
 * The batch screen's adjust panel listener: slider moves show on every page at once; closing the
 * panel keeps the values (or, cancelled, puts back the ones saved when the panel opened).
 */
class BatchFilterListener(
    private val filter: BaseGroupAiFilter,
    private val adapter: BatchEditAiDocumentAdapter,
    private val activity: BatchEditAiDocumentActivity
) : ModifyFilterValueView.Listener {

    override fun onPanelClose(apply: Boolean, toAll: Boolean) {
        adapter.updateOverlays(if (apply) AdjustFilterUtils.backupAdjustValues(filter) else adapter.secondaryOverlays, true)
        activity.onCloseClicked()
    }

    override fun onAdjustTypeChanged(type: AdjustType) {}

    override fun onApplyAdjust(apply: Boolean, toAll: Boolean) = onPanelClose(apply, toAll)

    override fun onAdjust(type: AdjustType) {
        activity.hasPendingChanges = true
        adapter.updateOverlays(AdjustFilterUtils.backupAdjustValues(filter), false)
    }
}
