/*
 * Click handler for list rows that picks one of three actions by kind. Kind 0 acts on a popup row:
 * it may update the stored files type, then closes the popup. Kind 1 moves the single selection of
 * a FilterAdapter, and any other kind does the same for a FormatAdapter. The second constructor
 * fixes kind 0. The first takes kind from its caller, who must pair 1 with a FilterAdapter and
 * other values with a FormatAdapter, or the casts in invoke throw.
 */
package app.dialogs

import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.enums.DocumentType2
import app.filedata.AppSettings
import app.pagesetup.dialog.PageSizeAdapter as FormatAdapter
import pdfoptions.FileEntry
import typelist.FilterAdapter

class AdapterClickAction private constructor(
    private val kind: Int,
    private val position: Int,
    private val target: Any,
    private val argument: Any
) : Function1<Any?, Any> {

    constructor(target: RecyclerView.Adapter<*>, argument: Enum<*>, position: Int, kind: Int) :
        this(kind, position, target, argument)

    constructor(position: Int, target: FileCountPopup, argument: PopupWindow) :
        this(0, position, target, argument)

    override fun invoke(view: Any?): Any {
        when (this.kind) {
            0 -> {
                val inner = view as LinearLayout
                // Type 3 is stored and onExcelType is called only when position isn't already 3;
                // the popup is dismissed either way.
                if (position != 3) {
                    AppSettings.getInstance((target as FileCountPopup).context)
                        .setAllFilesType(3)
                    target.listener.onExcelType()
                }
                (argument as PopupWindow).dismiss()
                return Unit
            }
            1 -> {
                val adapter = target as FilterAdapter
                val currentType = adapter.selectedType
                val type = argument as DocumentType2

                // Reference comparison: a new choice notifies both the old and the new row so each
                // rebinds, while tapping the selected row does nothing.
                if (currentType !== type) {
                    val oldIndex = adapter.types.indexOf(currentType)
                    adapter.selectedType = type
                    adapter.notifyItemChanged(oldIndex)
                    adapter.notifyItemChanged(position)
                }
                return Unit
            }
            else -> {
                val adapter = target as FormatAdapter
                val currentEntry = adapter.selectedSize
                val selected = argument as FileEntry

                if (currentEntry !== selected) {
                    val index = adapter.items.indexOf(currentEntry)
                    adapter.selectedSize = selected
                    adapter.notifyItemChanged(index)
                    adapter.notifyItemChanged(position)
                }
                return Unit
            }
        }
    }
}
