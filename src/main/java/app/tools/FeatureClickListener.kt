/*
 * Toggles a feature tile's selection on click and caps the selection at seven. Deselecting always
 * goes through, while selecting is refused with a message once seven are already selected. After
 * each change, the tile's selected state is updated and the host activity gets the new count.
 */
package app.tools

import android.view.View
import zalrorio.scan.pdf.scanner.free.splash.tools.ToolsGuideActivity
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import zalrorio.scan.pdf.scanner.free.R

class FeatureClickListener(
    private val adapter: FeatureAdapter,
    private val position: Int,
    private val holder: FeatureAdapter.FeatureViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // get tools activity
        val activity: ToolsGuideActivity = adapter.host
        val features: MutableList<ToolsFeature> = adapter.getFeatures()

        if (features[position].isSelect) {
            features[position].isSelect = false
            holder.background.isSelected = features[position].isSelect
            activity.onSelectedCountChanged(adapter.countSelected())
        } else if (adapter.countSelected() == 7) {
            val error: String = adapter.activity.getString(R.string.tools_select_max_count, "7")
            showMessage(adapter.activity, error)
        } else {
            features[position].isSelect = true
            holder.background.isSelected = features[position].isSelect
            activity.onSelectedCountChanged(adapter.countSelected())
        }
    }
}
