/*
 * Grid layout manager with the given span count whose canScrollVertically() always returns false.
 */
package zalrorio.scan.pdf.scanner.free.reader.dialog

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class ShareMediaAppBottomDialogInitView4(context: Context?, spanCount: Int) :
    GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
