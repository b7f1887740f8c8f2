/*
 * Dispatches clicks for three screens through one listener, choosing the branch by m_kind and
 * casting the three slots to what that branch needs. Kind 0 records a positive feedback answer.
 * Kind 1 toggles one document's selection and refreshes the activity's selection header. Any other
 * kind opens a rename dialog for a document and logs the click. No branch reads the clicked view.
 */
package app.ui.click

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.analytics.AnalyticsTracker
import fenbevo.AiDocumentActionListener
import app.adapter.DocumentListAdapter
import ai.folder.AiDocument
import app.dialog3.RenameDialog
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import fenbevo.AiDocumentAdapter
import zalrorio.scan.pdf.scanner.free.feedback.OptionConfig
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.main.tools.erase.FenbeVoActivity
import zalrorio.scan.pdf.scanner.free.R

public class ToolClickListener(
    @JvmField public val m_kind: Int,
    @JvmField public val m_first: Any?,
    @JvmField public val m_second: Any?,
    @JvmField public val m_third: Any?
) : View.OnClickListener {
    public override fun onClick(p: View?) {
        when (m_kind) {
        0 -> {
        val askFeedbackView = m_first as AskFeedbackView
        askFeedbackView.listener.onPositiveFeedback(m_second as String)
        val appSetting =
            AppSettings.getInstance(
                askFeedbackView.activity
            )
        appSetting.isCloseAsk =
            true
        val prefs =
            PrefsManager.getInstance(
                appSetting.context
            )
        prefs.putBoolean(
            "pb_isr_ac",
            true
        )
        // The event label depends on whether OptionConfig reports the app as already rated. For
        // example, with m_second "home" it is ask_choose_loveit_thanks_home after rating and
        // ask_choose_loveit_rate_home before.
        val str =
            if (OptionConfig.getInstance(
                    askFeedbackView.activity
                ).hasRated()
            ) "thanks" else "rate"

        val mString =
            "ask_choose_loveit_" + str + "_" + m_second as String?
        AnalyticsTracker.logAction(
            "satisfy_ask",
            mString
        )
        // Removal runs last and its exceptions are ignored, so the callback, the persisted flag
        // and the analytics event all stand even if removal fails.
        try {
            askFeedbackView.parentLayout.removeView(
                m_third as View?
            )
        } catch (ignore: Exception) {
        }

        return
        }
        
        1 -> {
        val documentRow =
            m_first as DocumentListAdapter.DocumentRow
        val wasSelected =
            documentRow.selected
        // The old state decides the new look. An unselected row becomes selected with the checked
        // icon and a visible FILL_TYPE_TEXT, and a selected row returns to the unchecked icon with
        // that text gone.
        documentRow.selected = !wasSelected
        val documentViewHolder =
            m_second as DocumentListAdapter.DocumentViewHolder
        if (!wasSelected) {
            documentViewHolder.FILL_TYPE_TEXT.setVisibility(
                View.VISIBLE
            )
            documentViewHolder.spinnerImagePreview.setImageResource(
                    R.drawable.ic_select_checked
                )
        } else {
            documentViewHolder.spinnerImagePreview.setImageResource(
                    R.drawable.ic_checkbox_unchecked
                )
            documentViewHolder.FILL_TYPE_TEXT.setVisibility(
                View.GONE
            )
        }
        val aiDocumentAdapterT =
            m_third as DocumentListAdapter
        val viewDocActivity =
            aiDocumentAdapterT.activity
        // areAllSelected and selectedCount are read after the row's flag flips, so they include
        // this click. The select-all icon gets one tint when areAllSelected is true and another
        // otherwise, and then the activity refreshes its own selection state.
        val areAllSelected =
            aiDocumentAdapterT.areAllSelected
        val tvTitle =
            viewDocActivity.tvSelectedTitle.value as TextView
        val selectedCount =
            viewDocActivity.adapter.selectedCount
        tvTitle.text =
            viewDocActivity.getString(
                R.string.view_doc_selected_count,
                selectedCount.toString()
            )
        (viewDocActivity.ivSelectAll.value as AppCompatImageView).setImageTintList(
                ColorStateList.valueOf(
                    if (areAllSelected) Color.parseColor("#1977F8") else Color.parseColor(
                        "#0D1423"
                    )
                )
            )
        viewDocActivity.refreshSelectionState()

        return
        }

        else -> {

        val aiDocumentAdapter =
            m_first as AiDocumentAdapter
        val tvTitle =
            m_second as AiDocument
        val searchActivity =
            aiDocumentAdapter.hostActivity
        val aiFolderListViewActions =
            AiDocumentActionListener(
                searchActivity,
                tvTitle
            )
        // Unlike the folder rename, the third argument here is always true, and the dialog's
        // actions go to an AiDocumentActionListener for the host activity and this document.
        RenameDialog.RenameDialogFactory.create(
                searchActivity,
                tvTitle.displayName,
                true,
                aiFolderListViewActions,
                32
            )
            .show()
        AnalyticsTracker.logAction(
            "file_item",
            "file_more_click"
        )

        return
        }
        
        }
    }
    
}
