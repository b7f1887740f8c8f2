package zalrorio.scan.pdf.scanner.free.logic.filter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import app.filter.AdjustType
import app.filter.adjust.AdjustValueAccess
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
    private var applyAll = false
    private val slider = SeekBar(context).apply { max = 100 }

    init {
        orientation = VERTICAL
        addView(slider, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        slider.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                filter?.setFilterValue(adjustType, progress / 100f)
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

    /** Keeps the adjustment shown among those the filter has, and shows its value. */
    fun refreshAdjustItems() {
        val types = filter?.filters?.map { it.type }.orEmpty()
        if (types.isNotEmpty() && adjustType !in types) adjustType = types.first()
        refresh()
    }

    /** Puts the slider at the filter's value for [adjustType]. */
    fun refresh() {
        val model = filter?.filters?.firstOrNull { it.type == adjustType }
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
