/*
 * Spaces the picker's grid cells: no top gap, a bottom gap of the x15 dimension and side gaps of
 * the x6 dimension.
 */
package app.album

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureBaseActivity

class AlbumItemDecoration(private val activity: PickPictureBaseActivity) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = 0
        // getDimension returns pixels as a float, and toInt truncates it, so 7.9 becomes 7.
        outRect.bottom = activity.getResources().getDimension(R.dimen.x15).toInt()
        outRect.left = activity.getResources().getDimension(R.dimen.x6).toInt()
        outRect.right = activity.getResources().getDimension(R.dimen.x6).toInt()
    }
}
