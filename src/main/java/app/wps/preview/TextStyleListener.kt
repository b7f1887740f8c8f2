/*
 * Forwards the text toolbar's events in the Word preview to the activity. Each handler does
 * nothing while restrictedMode is set; otherwise it logs a wordedit event. The four style buttons
 * then apply their style through pageController, which is skipped when it is null, while size and
 * color only log. The keyboard button restores the view or hides the soft input on the scroll
 * handle's list view.
 */
package app.wps.preview

import app.analytics.AnalyticsTracker
import app.textedit.TextEditListener
import editor.TextStyle
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

class TextStyleListener(val activity: WPSPreviewDrateTroActivity): TextEditListener {
    override fun onStrikethroughClick() {
        // restrictedMode is cleared when a save fails, as DeferredAction type 0 shows.
        if (activity.restrictedMode) {
            return
        }
        AnalyticsTracker.logAction("wordedit", "wordedit_text_click_strikethrough")
        activity.pageController?.applyStyle(TextStyle.Type.STRIKETHROUGH)
    }

    override fun onItalicClick() {
        if (activity.restrictedMode) {
            return
        }
        AnalyticsTracker.logAction("wordedit", "wordedit_text_click_italic")
        activity.pageController?.applyStyle(TextStyle.Type.ITALIC)
    }

    override fun onUnderlineClick() {
        if (activity.restrictedMode) {
            return
        }
        AnalyticsTracker.logAction("wordedit", "wordedit_text_click_underline")
        activity.pageController?.applyStyle(TextStyle.Type.UNDERLINE)
    }

    override fun onBoldClick() {
        if (activity.restrictedMode) {
            return
        }
        AnalyticsTracker.logAction("wordedit", "wordedit_text_click_bold")
        activity.pageController?.applyStyle(TextStyle.Type.BOLD)
    }

    override fun onKeyboardClick(
        v: Boolean
    ) {
        if (activity.restrictedMode) {
            return
        }
        AnalyticsTracker.logAction("wordedit", "wordedit_text_click_keyboard")
        // true brings the list view back through tryRestoreView and false hides the soft input;
        // both get null when there is no scroll handle.
        if (v) {
            BaseWpsActivity.tryRestoreView(
                activity,
                if (activity.scrollHandle2 == null)
                    null
                        else activity.scrollHandle2?.listView
            )
        } else {
            activity.hideSoftInput(
                if (activity.scrollHandle2 == null) null
                else activity.scrollHandle2?.listView
            )
        }
    }

    override fun onSizeClick() {
        // Size and color clicks are only logged here; nothing else changes.
        if (activity.restrictedMode) {
            return
        }
        AnalyticsTracker.logAction("wordedit", "wordedit_text_click_size")
    }

    override fun onColorClick() {
        if (activity.restrictedMode) {
            return
        }
        AnalyticsTracker.logAction("wordedit", "wordedit_text_click_color")
    }
}
