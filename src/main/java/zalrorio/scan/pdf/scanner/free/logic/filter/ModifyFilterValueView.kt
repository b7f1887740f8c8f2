package zalrorio.scan.pdf.scanner.free.logic.filter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import app.filter.AdjustType
import app.filter.adjust.AdjustValueAccess
import app.filter.group.BaseGroupAiFilter.AdjustableAiFilterModel
import app.filter.group.BaseGroupAiFilter

/**
 * The adjust panel of a filter screen: a slider for one adjustment (contrast, brightness,
 * sharpen) of the filter applied, a switch to apply it to every page, and confirm.
 */
class ModifyFilterValueView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** What the filter screen hears from the panel. */
    interface Listener {
        fun onPanelClose(apply: Boolean, toAll: Boolean)
        fun onAdjustTypeChanged(type: AdjustType)
        fun onApplyAdjust(apply: Boolean, toAll: Boolean)
        fun onAdjust(type: AdjustType)
    }

    interface ApplyAllListener {
        fun onApplyAllChanged(applyAll: Boolean, fromUser: Boolean)
    }

    var listener: Listener? = null
    var applyAllListener: ApplyAllListener? = null
    var applyAllSwitch: View? = null

    /** The adjustment the slider changes. */
    var adjustType: AdjustType = AdjustType.CONTRAST
    val currentAdjustType: AdjustType get() = adjustType

    private var filter: BaseGroupAiFilter? = null
    private var boundModels: List<AdjustableAiFilterModel>? = null
    private var applyAll = false
    private val slider = SeekBar(context).apply { max = 100 }

    init {
        orientation = VERTICAL
        addView(slider, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                (models().firstOrNull { it.type == adjustType }?.filter as? AdjustValueAccess)?.setValue(progress / 100f)
                listener?.onAdjust(adjustType)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /** Shows [filter]'s adjustments; [toAll] starts with "apply to every page" on. */
    fun applyFilter(filter: BaseGroupAiFilter?, toAll: Boolean) {
        this.filter = filter
        setApplyAll(toAll)
        refreshAdjustItems()
    }

    /** Shows the adjustments [models] of a filter and tells [listener] of the changes. */
    fun bindFilter(models: List<AdjustableAiFilterModel>, listener: Listener) {
        filter = null
        boundModels = models
        this.listener = listener
        refreshAdjustItems()
    }

    private fun models(): List<AdjustableAiFilterModel> = filter?.filters ?: boundModels.orEmpty()

    /** Keeps the adjustment shown among those the filter has, and shows its value. */
    fun refreshAdjustItems() {
        val types = models().map { it.type }
        if (types.isNotEmpty() && adjustType !in types) adjustType = types.first()
        refresh()
    }

    /** Puts the slider at the filter's value for [adjustType]. */
    fun refresh() {
        val model = models().firstOrNull { it.type == adjustType }
        val value = (model?.filter as? AdjustValueAccess)?.currentValue() ?: 0.5f
        slider.progress = (value * 100).toInt()
    }

    fun setApplyAll(all: Boolean) {
        applyAll = all
        applyAllSwitch?.isSelected = all
    }

    /** Confirm: the panel closes keeping the adjustments. */
    fun onConfirm() {
        listener?.onPanelClose(true, applyAll)
    }
}
