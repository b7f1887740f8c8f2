/*
 * Handles item clicks in three RecyclerView adapters, chosen by kind: feedback option selection,
 * font size selection in the PDF text editor, and erase color selection. Each branch reads the
 * holder's live adapter position as well as the position given at construction, and uses the two
 * for different steps. The adapter's selected index is updated, the old and new rows are told to
 * redraw, and the result is passed to the adapter's listener. The target and holder fields are
 * untyped: the second constructor stores the view holder as target and the adapter as holder, the
 * reverse of the first.
 */
package app.ui.dispatch

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import lists.ListAccess
import app.view.util.MiscDispatcher
import app.removebg.listeners.ColorPickerAdapter
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackOptionAdapter
import zalrorio.scan.pdf.scanner.free.logic.removebg.EraseMode
import zalrorio.scan.pdf.scanner.free.reader.view.PDFTextEditManagerView
import zalrorio.scan.pdf.scanner.free.utils.adapterPositionOf
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.pdf.textedit.FontSizeAdapter

class ItemClickListener : View.OnClickListener {
    val target: Any
    val holder: Any
    val position: Int
    /**
     * 0 is set only by the first constructor; 1 handles font sizes and any other value the color
     * picker.
     */
    val kind: Int

    // Selection click on a feedback option row.
    constructor(
        target: FeedbackOptionAdapter,
        position: Int,
        holder: FeedbackOptionAdapter.ViewHolder,
    ) {
        this.target = target
        this.holder = holder
        this.position = position
        this.kind = 0
    }

    /**
     * Used for the font size and color picker kinds; here target is the view holder and holder is
     * the adapter.
     */
    constructor(
        target: RecyclerView.ViewHolder,
        holder: RecyclerView.Adapter<*>,
        position: Int,
        type: Int,
    ) {
        this.target = target
        this.holder = holder
        this.position = position
        this.kind = type
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val adapter = target as FeedbackOptionAdapter
                val lastSelectedPosition = adapter.selectedPosition
                val currentPosition = position
                val itemHolder = holder as FeedbackOptionAdapter.ViewHolder
                val listener = adapter.listener
                // Clicking the row that is already selected deselects it: its icon is cleared,
                // selectedPosition becomes -1 and the listener gets -1. For example, with row 2
                // selected, a click on row 2 gives -1.
                if (lastSelectedPosition == currentPosition) {
                    val selectedIconView = itemHolder.iconView
                    FeedbackOptionAdapter.setSelectedState(selectedIconView, false)
                    adapter.selectedPosition = -1
                    listener?.onSelected(-1)
                } else {
                    // The new selection uses the live adapter position, while the listener below
                    // gets the position given at construction.
                    adapter.selectedPosition = adapterPositionOf(itemHolder)
                    // getOrNull keeps -1 or an out-of-range index from being notified; only a
                    // previous row that still exists in items is redrawn.
                    if (ListAccess.getOrNull(lastSelectedPosition, adapter.items) != null) {
                        adapter.notifyItemChanged(lastSelectedPosition)
                    }
                    val selectedIconView = itemHolder.iconView
                    // The new row's icon is set directly rather than through a rebind.
                    FeedbackOptionAdapter.setSelectedState(selectedIconView, true)
                    listener?.onSelected(currentPosition)
                }
            }

            1 -> {
                val itemHolder = target as FontSizeAdapter.FontSizeViewHolder
                val position = adapterPositionOf(itemHolder)
                val _document = holder as FontSizeAdapter
                val lastSelectedPosition = _document.selectedIndex
                // Clicking the size that is already selected does nothing.
                if (lastSelectedPosition != position) {
                    _document.lastSelectedIndex = lastSelectedPosition
                    _document.selectedIndex = position
                    _document.notifyItemChanged(position)
                    // lastSelectedIndex was just set, so this reads back the old selection. A
                    // value of -1 means nothing was selected, and only the new row redraws. For
                    // example, with 3 selected, a click on 5 notifies rows 5 and 3.
                    val previousSelectedPosition = _document.lastSelectedIndex
                    if (previousSelectedPosition != -1) {
                        _document.notifyItemChanged(previousSelectedPosition)
                    }
                    // The host of the adapter's listener is cast to PDFTextEditManagerView. Its
                    // listener gets the position given at construction, not the live one.
                    val manager = _document.listener.host as PDFTextEditManagerView
                    manager.listener?.onItemSelected(this.position)
                    val backgroundView = manager.overlayView
                    // The overlay's rotation is reset to 0, its tint is set to the color int -1,
                    // and hiddenView is hidden.
                    backgroundView?.rotation = 0f
                    val foregroundView = manager.overlayView
                    foregroundView?.imageTintList =
                        ColorStateList.valueOf(-1)
                    val hiddenView = manager.hiddenView
                    hiddenView?.visibility = View.GONE
                }
            }

            else -> {
                val adapter = (target as ColorPickerAdapter.ColorViewHolder)
                // The tapped swatch's colorView is shown at once; the old swatch is redrawn with
                // payload 1 at the end.
                adapter.colorView.visibility = View.VISIBLE
                val picker = (holder as ColorPickerAdapter)
                val lastSelectedPosition = picker.selectedIndex
                val adapterPosition = adapterPositionOf(adapter)
                // previousPosition keeps the old index for the final notify, because selectedIndex
                // is overwritten next.
                picker.previousPosition = lastSelectedPosition
                picker.selectedIndex = adapterPosition
                // colors is indexed by the live adapter position, while the branch below is chosen
                // by the position given at construction; position 0 turns color pick mode on.
                val colorString = picker.colors[adapterPosition]
                val pickerListener = picker.listener
                // With no listener, only the selection fields and the final redraw change.
                if (pickerListener != null) {
                    val activity = pickerListener.activity
                    when (position) {
                        0 -> {
                            // The tool name is pen when eraseMode is NONE, and rect for any other
                            // mode.
                            val logTool = if (activity.eraseMode == EraseMode.NONE) "pen" else "rect"
                            MiscDispatcher.logNamedEvent(
                                    "erase_straw_",
                                    logTool,
                                    "log",
                                    "erase",
                            )
                            activity.drawingView?.setColorPickMode(true)
                            val settings = AppSettings.getInstance(activity)
                            // Pick mode saves #FFFFFF as the erase color, both in AppSettings and
                            // in preferences under ps_ersc.
                            settings.eraseColor = "#FFFFFF"
                            PrefsManager.putString2(PrefsManager.from(settings.context), "ps_ersc", "#FFFFFF")
                        }

                        else -> {
                            val logTool = if (activity.eraseMode == EraseMode.NONE) "pen" else "rect"
                            MiscDispatcher.logNamedEvent(
                                    "erase_color_",
                                    logTool,
                                    "log",
                                    "erase",
                            )
                            activity.drawingView?.setColorPickMode(false)
                            // Other positions leave pick mode and draw with the chosen color.
                            activity.drawingView?.setStrokeColor(Color.parseColor(colorString))
                            val strawAdapter = activity.colorAdapter
                            if (strawAdapter != null) {
                                val grayColor = Color.parseColor("#E9EBF0")
                                // Item 0 of the straw adapter is reset to #E9EBF0 and redrawn with
                                // payload 2 only when its color differs, so repeated taps skip the
                                // redraw.
                                if (grayColor != strawAdapter.strawColor) {
                                    strawAdapter.strawColor = grayColor
                                    strawAdapter.strawColorUpdated = true
                                    strawAdapter.notifyItemChanged(0, 2)
                                }
                            }
                            val settings = AppSettings.getInstance(activity)
                            // The chosen color string is saved in the same two places as the white
                            // used in pick mode.
                            settings.eraseColor = colorString
                            PrefsManager.putString2(PrefsManager.from(settings.context), "ps_ersc", colorString)
                        }
                    }
                }
                // This runs even without a listener; payload 1 lets the adapter rebind only part
                // of the old row.
                picker.notifyItemChanged(picker.previousPosition, 1)
            }
        }
    }
}
