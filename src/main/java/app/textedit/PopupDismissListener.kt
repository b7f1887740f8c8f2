package app.textedit

import android.widget.PopupWindow

/** When the text popup closes, however it closes, PopupHelper forgets it (unless a new one shows). */
class PopupDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        if (PopupHelper.popupWindow?.isShowing != true) PopupHelper.popupWindow = null
    }
}
