/*
 * Handles gestures on one placed signature view in the PDF preview. While a drag or touch is
 * active the zoom layout is turned off and the popup is hidden; when it ends the signature is
 * selected again. Tapping an unselected signature lifts it from its page into the shared
 * signContainer at the same place on screen and removes it from the page's stored positions and
 * views. Changes to a pre-placed signature in sign tool mode set signModified.
 */
package pdfpreview

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.signature.SignatureImageViewGroup
import analytics.AnalyticsTracker
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import logic.sign.ui.ViewActionRunnable

class SignatureCallbacks(
    private val activity: PDFPreviewActivity,
    private val signatureView: SignatureImageViewGroup
) :
    SignatureImageViewGroup.GestureListener {

    /**
     * Zoom is turned off only while active, so dragging the signature does not also pan or zoom
     * the page.
     */
    override fun onDragging(active: Boolean) {
        activity.getZoomLayout().isEnabled = !active
        if (active) {
            activity.hideSignPopup()
        } else {
            activity.selectSignature(signatureView)
        }
        if (activity.isSignToolMode() && signatureView.isPreSign) {
            activity.signModified = true
        }
    }

    override fun onTap() {
        activity.showEditViewFor(signatureView)
    }

    /**
     * Removes the view from its parent, marks the bottom options as saved and posts
     * ViewActionRunnable for the bottom sheet on the main looper, if the sheet exists.
     */
    override fun onBodyTap() {
        (signatureView.parent as ViewGroup?)?.removeView(signatureView)
        activity.hideSignPopup()
        val bottomOptionViewGroup = activity.bottomOptions
        val view = bottomOptionViewGroup.bottomSheet
        bottomOptionViewGroup.isSaved = true
        view?.also {
            Handler(Looper.getMainLooper()).post(ViewActionRunnable(it, false, 0))
        }
        if (activity.isSignToolMode() && signatureView.isPreSign) {
            activity.signModified = true
        }
    }

    override fun onTouchDown() {
    }

    override fun onTouchUp() {
    }

    override fun onTouchActive(active: Boolean) {
        activity.getZoomLayout().isEnabled = !active
        if (active) {
            activity.hideSignPopup()
        } else {
            activity.selectSignature(signatureView)
        }

        if (activity.isSignToolMode() && signatureView.isPreSign) {
            activity.signModified = true
        }
    }

    override fun onEditVisibilityChanged() {
        AnalyticsTracker.logAction("signature", "signature_edit_show")
    }

    /**
     * Ignored when the view is already selected.
     */
    override fun onUnselectedTapped() {
        activity.setBusy(false)
        if (!signatureView.isSelected) {
            signatureView.setDeleteMode(!activity.isSignToolMode())
            signatureView.setOuterScale(activity.getZoomLayout().currentZoom)
            val signViewGroup = signatureView.parent as ViewGroup
            val groupLocation = IntArray(2)
            val containerLocation = IntArray(2)
            signViewGroup.getLocationOnScreen(groupLocation)
            activity.signContainer.getLocationOnScreen(containerLocation)
            // Move the view from its page into the shared container, keeping its on-screen position
            val layoutParams = signatureView.layoutParams as RelativeLayout.LayoutParams
            val topMargin = layoutParams.topMargin.toFloat()
            // The screen offset between page and container is divided by the current zoom, then
            // the old margin is added. Example: an offset of 600 px at zoom 2 with a margin of 50
            // gives 600 / 2 + 50 = 350.
            layoutParams.topMargin =
                ((groupLocation[1] - containerLocation[1]) / activity.getZoomLayout().currentZoom + topMargin).toInt()
            signViewGroup.removeView(signatureView)
            activity.signContainer.addView(signatureView, layoutParams)
            signatureView.isSelected = true
            // The page group's tag holds its index into pageFiles; if the index is out of range
            // the bookkeeping below is skipped, but the view stays moved and selected.
            val pageIndex = signViewGroup.tag as Int
            val pageFile = activity.pageFiles.getOrNull(pageIndex)
            if (pageFile != null) {
                val id = pageFile.id
                // The stored entry is removed by value, so it is dropped only if
                // getCenterXYRotationScale equals the stored value.
                activity.signaturePositions[id]?.remove(signatureView.getCenterXYRotationScale())
                val signatureViewsByPage = activity.signatureViewsByPage
                signatureViewsByPage[id]?.remove(signatureView)
                // The updated map is given to the adapter again so it works from the map without
                // this view.
                activity.pageAdapter?.signatureViews = signatureViewsByPage
                activity.selectSignature(signatureView)
            }
        }
    }

    override fun onSelected() {
        AnalyticsTracker.logAction("signature", "signature_select_show")
    }

    override fun onSelectedDoubleTap() {
        activity.showEditOptions(signatureView, false)
        AnalyticsTracker.logAction("signature", "signature_edit_click")
    }
}
