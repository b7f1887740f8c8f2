/*
 * Shows and repositions the copy, delete and paste popup over a text selection, using PopupHelper
 * for the single popup window. Both entry points first store the rectangle from
 * selectionRectProvider as PopupHelper.excludeRect, then fetch the on-screen selection rectangles
 * from the host's list view, and stop when there are none. showEditSelectMenu builds and wires a
 * new popup, while updatePopup, after invoking showSelectPopup, moves an open popup or dismisses
 * it when the selection is off screen.
 */
package app.textedit

import android.app.Activity
import android.util.Log
import android.widget.TextView
import app.anim.TaggedClickListener
import app.misc.ClipboardChecks
import app.signature.ui.CompressAction
import app.signature.ui.DeleteAction
import app.signature.ui.UiCallback
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.UiActionFunction
import app.wps.preview.WpsPresenterFactory
import app.wps.preview.WpsScrollStateProvider
import com.google.android.spw.java.awt.Rectangle
import zalrorio.scan.pdf.scanner.free.R

class PopupController(
    val activity: Activity,
    val viewHost: WpsScrollStateProvider,
    val selectionRectProvider: () -> Any?,
    val showSelectPopup: (() -> Unit),
    val callbacks: WpsPresenterFactory,
) {
    var enabled: Boolean = true
    var pendingHide: Boolean = false
    var pendingShow: Boolean = false
    var canCopy: () -> Boolean = LoaderRegistry(0)
    var onCopy: () -> Unit = UiCallback(1)
    var onCut: () -> Unit = LoaderRegistry(1)
    var onDelete: () -> Unit = LoaderRegistry(1)
    var canPaste: () -> Boolean = LoaderRegistry(0)
    var onPaste: () -> Unit = LoaderRegistry(1)
    var onSelectAll: () -> Unit = LoaderRegistry(1)
    var onTranslate: () -> Unit = LoaderRegistry(1)
    var onShare: () -> Unit = LoaderRegistry(1)
    var onDismiss: () -> Unit = LoaderRegistry(1)
    /** The confirm and cancel buttons' hooks, set by the screen that shows the popup. */
    var canConfirm: () -> Boolean = { true }
    var onConfirm: () -> Unit = {}
    var onCancel: () -> Unit = {}

    /** The copy button's check and step, as its click action reads them. */
    val condition: () -> Boolean get() = canCopy
    val action: () -> Unit get() = onCopy

    /**
     * Returns null both when any link in the host, scroll view and list view chain is null and
     * when the lookup throws, which is logged.
     */
    fun getSelectRectangles(): Array<Rectangle>? {
        return try {
            viewHost.getHost().scrollHandleView?.getListView()?.getSelectRectangleOnScreen()
        } catch (e: Exception) {
            Log.e("WPSPopController", "getSafeSelectRectangles: exception occurred", e)
            null
        }
    }

    /**
     * Does nothing while enabled is false. The callback receives the names of the buttons actually
     * wired and is called only when the popup appears; it is skipped when the scroll view is null
     * or PopupHelper declines to show.
     */
    fun showEditSelectMenu(callback: (List<String>) -> Unit) {
        if (!enabled) return
        PopupHelper.excludeRect = selectionRectProvider.invoke() as Rectangle?
        val photoClickTarget = getSelectRectangles()
        if (photoClickTarget == null) {
            Log.w("WPSPopController", "showEditSelectPop: selectRectangles is null")
            return
        }
        val view = viewHost.getHost().scrollHandleView
        val copyAction = UiActionFunction(this, 7)
        val deleteAction = DeleteAction(this, 6)
        val pasteAction = CompressAction(this, 6)
        if (view != null) {
            val pasteAllowed = ClipboardChecks.canPaste(activity)
            // ToggleEditButtonsAction runs before the popup is measured, so a hidden paste button
            // and divider do not count toward its size; paste is listed only when the clipboard
            // check allows it.
            val showPopup = PopupHelper.showPopup(activity, view, R.layout.layout_popup_edit_text, photoClickTarget, ToggleEditButtonsAction(pasteAllowed))
            if (showPopup != null) {
                showPopup.findViewById<TextView>(R.id.popup_copy)?.setOnClickListener(TaggedClickListener(copyAction, 13))
                showPopup.findViewById<TextView>(R.id.popup_delete)?.setOnClickListener(app.anim.ClickDispatcher(deleteAction, 10))
                showPopup.findViewById<TextView>(R.id.popup_paste)?.setOnClickListener(ClickDispatcher(pasteAction, 5))
                val list = ArrayList<String>()
                list.add("copy")
                list.add("delete")
                if (pasteAllowed) {
                    list.add("paste")
                }
                callback.invoke(list)
            }
        }
    }

    fun updatePopup() {
        PopupHelper.excludeRect = selectionRectProvider.invoke() as Rectangle?
        val photoClickTarget = getSelectRectangles()
        if (photoClickTarget == null) {
            // reset also clears PopupHelper.keepOpen before dismissing.
            PopupHelper.reset()
            return
        }
        val view = viewHost.getHost().scrollHandleView
        // showSelectPopup comes from the owning screen; the rest runs only if a popup is showing
        // afterwards.
        showSelectPopup.invoke()
        if (!PopupHelper.isPopupShowing()) return
        // computePosition returns null for any count but two, so other counts are dismissed here.
        if (photoClickTarget.size != 2) {
            PopupHelper.dismissPopup()
            return
        }
        val startOffLeft: Boolean = photoClickTarget[0].x < 0
        val endOffLeft: Boolean = photoClickTarget[1].x < 0
        // The popup is hidden when both rectangles have a negative x, or both have a negative y.
        if (startOffLeft && endOffLeft) {
            PopupHelper.dismissPopup()
            return
        }
        if (photoClickTarget[0].y < 0 && photoClickTarget[1].y < 0) {
            PopupHelper.dismissPopup()
            return
        }
        val computePosition = PopupHelper.computePosition(activity, view, photoClickTarget, 0) ?: run {
            PopupHelper.dismissPopup()
            return
        }
        PopupHelper.updateArrows()
        // Width and height of -1 tell PopupWindow.update to keep the current size and only move
        // the window.
        PopupHelper.popupWindow!!.update(computePosition[0], computePosition[1], -1, -1)
    }
}
