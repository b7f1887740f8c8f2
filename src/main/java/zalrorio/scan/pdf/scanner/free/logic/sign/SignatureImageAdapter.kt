/*
 * Shows one page per AiFile in a RecyclerView, where each page has a large preview, a small
 * preview and two containers for overlays. Binding a page clears what a recycled holder held. It
 * loads an earlier signed image into the small preview only if that file exists, and loads the
 * page file into the large preview. BitmapLoadCallback receives the holder, the adapter, the file
 * and its index when the large load finishes. The delete button and the zoom gestures report to
 * handlers that hold this adapter.
 */
package zalrorio.scan.pdf.scanner.free.logic.sign

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.BaseActivity
import app.ui.actions.ClickHandler
import ai.folder.AiFile
import app.image.LongHolder
import com.bumptech.glide.Glide
import java.io.File
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.isContextDestroyed
import zalrorio.scan.pdf.scanner.free.view.zoomlayout.ZoomLayout
import viewext.setOnSingleClick

class SignatureImageAdapter(
    val context: BaseActivity,
    val files: ArrayList<AiFile>,
    val listener: SignatureImageListener,
) : RecyclerView.Adapter<SignatureImageAdapter.SignatureImageViewHolder>() {

    override fun getItemCount(): Int = this.files.size

    override fun onBindViewHolder(holder: SignatureImageViewHolder, position: Int) {
        // The index is passed on to BitmapLoadCallback, so the finished load can be matched to its
        // page.
        val index = holder.bindingAdapterPosition
        val file: AiFile = this.files[index]
        // Holders are recycled, so views added to these containers for an earlier page would
        // otherwise show on this one.
        holder.btnReset.removeAllViews()
        holder.frame.removeAllViews()
        // Glide.with throws on a destroyed activity, so the context is checked before each guarded
        // call.
        if (!context.isContextDestroyed() && File(file.getSignTempOldPath(context)).exists()) {
            Glide.with(context)
                .asBitmap()
                .load(file.getSignTempOldPath(context))
                .override(
                    context.resources.displayMetrics.widthPixels,
                    context.resources.displayMetrics.heightPixels
                )
                .into(holder.imgPreviewSmall)
        } else {
            // Clearing cancels a pending load into this recycled view, so an image from an earlier
            // page cannot arrive late.
            if (!context.isContextDestroyed()) {
                Glide.with(context).clear(holder.imgPreviewSmall)
            }
            holder.imgPreviewSmall.setImageDrawable(null)
        }
        // The signature makes the Glide cache key depend on lastEditTime, so a page is decoded
        // again after it is edited instead of coming from the cache.
        Glide.with(context)
            .asBitmap()
            .load(file.getFullPath())
            .override(
                context.resources.displayMetrics.widthPixels,
                context.resources.displayMetrics.heightPixels
            )
            .signature(LongHolder(file.lastEditTime))
            .listener(
                BitmapLoadCallback(holder, this, file, index)
            )
            .into(holder.imgPreview)
        holder.viDeleteSignature.setOnSingleClick(ClickHandler(this, 10))
        holder.zoomLayout.setZoomLayoutGestureListener(ZoomLayoutListener(this))
    }

    /**
     * Created from the activity on the first onCreateViewHolder call and reused for every later
     * item.
     */
    private val inflater: LayoutInflater by lazy { LayoutInflater.from(this.context) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignatureImageViewHolder {
        val view: View = this.inflater.inflate(R.layout.item_view_pager_sign, parent, false)
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so each page fills its parent in both
        // directions.
        view.layoutParams.width = -1
        view.layoutParams.height = -1
        return SignatureImageViewHolder(view)
    }

    /**
     * Looks up each child view once per holder, so binding does not search the layout again.
     */
    class SignatureImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPreview = itemView.findViewById<ImageView>(R.id.img_preview)
        val imgPreviewSmall = itemView.findViewById<ImageView>(R.id.img_preview_small)
        val btnReset = itemView.findViewById<FrameLayout>(R.id.btn_reset)
        val frame = itemView.findViewById<FrameLayout>(R.id.layout_view)
        val viDeleteSignature = itemView.findViewById<View>(R.id.viDeleteSignature)
        val zoomLayout = itemView.findViewById<ZoomLayout>(R.id.zoom_layout)

        /** The page picture and the frame its signatures are laid in, as the page's loader names them. */
        val imageView: ImageView get() = imgPreview
        val bottomContainer: FrameLayout get() = frame
    }

    interface SignatureImageListener {
        fun onSelectionChanged(selected: Boolean)
        fun onPageChanged(page: Int)
        fun onCancel()
        fun onSignatureEdit(signatureView: SignatureImageViewGroup)
        fun onSignatureResize(signatureView: SignatureImageViewGroup)
        fun onSignatureMove(signatureView: SignatureImageViewGroup)
        fun onSignatureRotate(signatureView: SignatureImageViewGroup)
        fun onSignatureDelete(signatureView: SignatureImageViewGroup)
        fun onAddSignature()
        fun onRefresh()
        fun onSignatureChecked(v: SignatureImageViewGroup, isChecked: Boolean)
        fun onSignatureRemoved()
    }
}
