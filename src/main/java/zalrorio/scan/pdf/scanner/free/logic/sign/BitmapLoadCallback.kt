/*
 * Reacts to a page bitmap finishing its Glide load by sizing the page's overlay container to the
 * bitmap and posting a UI task. A coroutine then draws the project's watermark and rebuilds each
 * saved signature as an interactive view on that page. For image signatures the stored record is
 * read and the file is decoded and thickness-adjusted on IO threads before the view is built.
 * Gesture callbacks on each view send edits, moves, resizes and deletion to the adapter's
 * listener, and onPageChanged fires once every signature has been handled.
 */
package zalrorio.scan.pdf.scanner.free.logic.sign

import app.analytics.AnalyticsTracker
import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.appcompat.app.signature.PathImageInfo
import com.bumptech.glide.request.RequestListener as ResourceCallback
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.Glide
import app.signature.extract.adjustMaskThicknessCoroutine
import ai.folder.AiFile
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.bumptech.glide.load.engine.GlideException as LoadError
import app.bridge2.ErrorLogger
import model.ItemMenu
import signature.SignaturePathInfo
import app.task.UiTask
import compat.SignBitmapTransformation as ImageTransform
import watermark.CreateWatermarkBitmap
import java.io.File

/**
 * One instance serves one page: position is reported back through onPageChanged, and holder
 * supplies the container, image and zoom views that the signatures are placed into.
 */
class BitmapLoadCallback(
    private val holder: SignatureImageAdapter.SignatureImageViewHolder,
    private val adapter: SignatureImageAdapter,
    private val project: AiFile,
    private val position: Int
) : ResourceCallback<Bitmap> {

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // The overlay container takes the bitmap's pixel size, so the margins and offsets restored
        // below are measured against the page image itself.
        val layoutParams = holder.bottomContainer.layoutParams
        layoutParams.width = resource.width
        layoutParams.height = resource.height
        holder.imageView.post(UiTask(1, holder, resource, layoutParams))

        // This work continues after the method has already returned false, so the preview shows
        // the plain page first and the watermark and signatures appear later.
        adapter.context.launch {
            project.watermarkData?.let { watermarkData ->
                val watermarkedBitmap = withContext(Dispatchers.Default) {
                    // Composing the watermark runs on Default to keep it off the UI thread, and
                    // the result replaces the displayed page only when watermark data exists.
                    CreateWatermarkBitmap(resource, adapter.context, watermarkData).createBitmap()
                }
                holder.imageView.setImageBitmap(watermarkedBitmap)
            }

            project.signViewModel?.forEach { signature ->
                val item = Ref.ObjectRef<ItemMenu?>()
                val bitmap = Ref.ObjectRef<Bitmap?>()
                val originalBitmap = Ref.ObjectRef<Bitmap?>()
                val pathImageInfo = signature.x
                val path = signature.w

                // Look up the stored record; image signatures are loaded and their stroke thickness adjusted.
                withContext(Dispatchers.IO) {
                    item.element = androidx.appcompat.app.signature.db.SignatureDatabase.get(adapter.context).database.dao().load(path)
                    // No bitmap is loaded for a drawn signature or when the path is null or empty;
                    // a drawn one is set up from the record further down.
                    if (item.element?.isBitmap == false || path == null || path.length <= 0) {
                        bitmap.element = null
                    } else {
                        var loaded = try {
                            Glide.with(adapter.context)
                                .asBitmap()
                                .load(path)
                                .transform(ImageTransform())
                                .submit(Int.MIN_VALUE, Int.MIN_VALUE)
                                .get()
                        } catch (e: Exception) {
                            // A failed decode leaves both bitmaps null, so this signature is
                            // skipped further down rather than shown blank.
                            return@withContext
                        }
                        // originalBitmap keeps the unadjusted image, while bitmap ends up holding the
                        // thickness-adjusted one.
                        originalBitmap.element = loaded
                        // Worked example: a null value falls back to 16 and gives 0f, while 26
                        // gives (26 - 16) / 5 = 2f.
                        val min = ((pathImageInfo?.c ?: 16) - 16f) / 5f
                        val strength = pathImageInfo?.a ?: PathImageInfo.a
                        val adjusted = withContext(Dispatchers.IO) {
                            adjustMaskThicknessCoroutine(loaded, min, strength)
                        }
                        // If the adjustment yields null, the original image is used for both
                        // bitmaps.
                        loaded = adjusted ?: originalBitmap.element
                        bitmap.element = loaded
                    }
                }

                // Sizes above zero are applied as they are, and zero or negative falls back to
                // wrap-content. The view is centred, and then the stored margins, bounds, pivot,
                // translation, rotation and scale are reapplied.
                val signatureViewGroup = SignatureImageViewGroup(adapter.context).apply {
                    this.layoutParams = RelativeLayout.LayoutParams(
                        if (signature.r > 0) signature.r else ViewGroup.LayoutParams.WRAP_CONTENT,
                        if (signature.s > 0) signature.s else ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = signature.c
                        topMargin = signature.d
                        bottomMargin = signature.e
                        marginEnd = signature.f
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                    }
                    minimumScale = signature.a
                    maximumScale = signature.b
                    targetWidth = signature.r
                    targetHeight = signature.s
                    outSideTouchArea = signature.t
                    left = signature.g
                    top = signature.h
                    right = signature.i
                    bottom = signature.j
                    pivotX = signature.k
                    pivotY = signature.l
                    translationX = signature.m
                    translationY = signature.n
                    this.rotation = signature.o
                    scaleX = signature.p
                    scaleY = signature.q
                    path?.let { this.path = it }
                    isSelected = false
                }

                // The stored file name is a numeric id followed by ".png".
                val signaturePathInfo = try {
                    // For example, a path ending in 1712.png yields 1712. A null record or path
                    // yields 0, and a name that is not a whole number throws, is logged, and also
                    // yields 0.
                    val entry = item.element
                    val fileName = File(entry?.path ?: "0.png").name
                    val orderStr = fileName.replace(".png", "")
                    SignaturePathInfo(orderStr.toLong(), item.element?.type ?: 0)
                } catch (e: Exception) {
                    ErrorLogger.log("fjhhg", e)
                    SignaturePathInfo(0L, item.element?.type ?: 0)
                }

                signatureViewGroup.setSignaturePathInfo(signaturePathInfo)

                // A drawn record is rebuilt from its stored data, and an image needs both the
                // original and the adjusted bitmap. Anything else, such as a failed decode, adds
                // no view.
                val hasSetup = if (item.element?.isBitmap == false) {
                    signatureViewGroup.setSignPathInfo(item.element!!, path, pathImageInfo)
                    true
                } else if (originalBitmap.element != null && bitmap.element != null) {
                    signatureViewGroup.setImageBitmap(originalBitmap.element!!, bitmap.element!!, path, pathImageInfo)
                    true
                } else {
                    false
                }

                if (hasSetup) {
                    // The tag ties the view to the hash of the saved signature object it was
                    // rebuilt from.
                    signatureViewGroup.tag = signature.hashCode()
                    // Tells the view the page's present zoom; onUnselectedTapped sets it again
                    // because the zoom may have changed since.
                    signatureViewGroup.setOuterScale(holder.zoomLayout.currentZoom)
                    signatureViewGroup.setPreSign(true)
                    signatureViewGroup.setOnGestureListener(object : SignatureImageViewGroup.GestureListener {
                        override fun onDragging(isDragging: Boolean) {
                            // While a drag is in progress the zoom layout is disabled so the
                            // gesture moves the signature, not the page, and on release the
                            // listener gets the new size.
                            holder.zoomLayout.isEnabled = !isDragging
                            if (isDragging) {
                                adapter.listener.onSignatureRemoved()
                            } else {
                                adapter.listener.onSignatureResize(signatureViewGroup)
                            }
                            adapter.listener.onSelectionChanged(isDragging)
                        }

                        override fun onTap() {
                            adapter.listener.onSignatureEdit(signatureViewGroup)
                        }

                        // Deletion notifies the listener first and then detaches the view; the
                        // parent check skips the removal for a view that is already detached.
                        override fun onBodyTap() {
                            adapter.listener.onSignatureRemoved()
                            adapter.listener.onSignatureDelete(signatureViewGroup)
                            if (signatureViewGroup.parent != null) {
                                (signatureViewGroup.parent as ViewGroup).removeView(signatureViewGroup)
                            }
                            AnalyticsTracker.logAction("signature", "signature_delete")
                        }

                        override fun onTouchDown() {
                            adapter.listener.onSignatureChecked(signatureViewGroup, true)
                        }

                        override fun onTouchUp() {
                            adapter.listener.onSignatureChecked(signatureViewGroup, false)
                        }

                        override fun onTouchActive(isTouchActive: Boolean) {
                            // Same pattern as onDragging, driven by any active touch instead of a
                            // drag.
                            holder.zoomLayout.isEnabled = !isTouchActive
                            if (isTouchActive) {
                                adapter.listener.onSignatureRemoved()
                            } else {
                                adapter.listener.onSignatureResize(signatureViewGroup)
                            }
                            adapter.listener.onSelectionChanged(isTouchActive)
                        }

                        override fun onEditVisibilityChanged() {
                            adapter.listener.onRefresh()
                        }

                        override fun onUnselectedTapped() {
                            signatureViewGroup.setOuterScale(holder.zoomLayout.currentZoom)
                            adapter.listener.onSignatureMove(signatureViewGroup)
                        }

                        override fun onSelected() {
                            AnalyticsTracker.logAction("signature", "signature_select_show")
                        }

                        override fun onSelectedDoubleTap() {
                            adapter.listener.onSignatureRotate(signatureViewGroup)
                            AnalyticsTracker.logAction("signature", "signature_edit_click")
                        }
                    })
                    signatureViewGroup.initSignClickListener()
                    // Only views that passed setup are added, so the container's children match
                    // the signatures that loaded.
                    holder.bottomContainer.addView(signatureViewGroup)
                }
            }

            // Runs once, after the loop over all signatures, so the listener sees the page with
            // its signatures already added.
            withContext(Dispatchers.Main) {
                adapter.listener.onPageChanged(position)
            }
        }
        // false lets Glide put the bitmap into the preview as usual.
        return false
    }

    /**
     * Returning false lets Glide carry on with its normal failure handling for the target, and
     * nothing here records the error.
     */
    override fun onLoadFailed(e: LoadError?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean = false
}
