/*
 * Handles clicks for several unrelated screens through one listener type, where an integer kind
 * fixed at construction picks the branch in onClick and decides how the three untyped slots are
 * cast. Kind 0 records a negative feedback answer, kind 1 opens a document's menu, kind 2 starts a
 * tool feature, and every other kind opens a rename dialog for a folder. No branch reads the
 * clicked view; each works only on the objects captured at construction.
 */
package app.ui.click

import android.view.View
import ai.folder.AiFolder
import ai.folder.AiDocument
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.home.AiFolderAdapter
import app.home.RowBinder
import app.move.SearchFolderActions
import app.search.FileSearchAdapter
import app.tools.ToolsFeature
import app.dialog3.RenameDialog
import app.view.util.MiscDispatcher
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity

/**
 * The slot types must match the kind, because a mismatch throws ClassCastException when the click
 * arrives, not when the listener is built.
 */
public class ActionClickListener(
    @JvmField public val m_kind: Int,
    @JvmField public val m_first: Any?,
    @JvmField public val m_second: Any?,
    @JvmField public val m_third: Any?
) : View.OnClickListener {
    public override fun onClick(p: View?) {
        when (m_kind) {
                0 -> {
                    val feedbackAskView = m_first as AskFeedbackView
                    feedbackAskView.listener.onNegativeFeedback(m_second as String)
                    val appSetting = AppSettings.getInstance(feedbackAskView.activity)
                    appSetting.isCloseAsk = true
                    val prefs = PrefsManager.getInstance(appSetting.context)
                    prefs.putBoolean("pb_isr_ac", true)
                    MiscDispatcher.logNamedEvent(
                        "ask_choose_notreally_",
                        m_second,
                        "log",
                        "satisfy_ask"
                    )
                    // The view is removed only after the answer has been reported, flagged,
                    // persisted and logged, and removal errors are discarded, so those earlier
                    // effects stay in place even if removal fails.
                    try {
                        feedbackAskView.parentLayout.removeView(m_third as View?)
                    } catch (e: Exception) {
                    }

                    return
                }

                1 -> {
                    val aiFolderAdapter = m_first as AiFolderAdapter
                    val fileHolder = m_third as AiFolderAdapter.FileHolder
                    val aiDocument = m_second as AiDocument
                    aiFolderAdapter.listener.showDocumentMenu(
                        aiDocument,
                        fileHolder.selectIcon
                    )

                    return
                }

                2 -> {
                    val rowViewHolder = m_first as RowBinder.RowViewHolder
                    val featureLabel = m_second as RowBinder
                    rowViewHolder.indicatorView.visibility = View.GONE
                    // Only the feature type of the ToolsFeature in m_third reaches the row
                    // binder's callback, and the row's indicator is already hidden by then.
                    featureLabel.onItemClick.invoke(
                        (m_third as ToolsFeature).featureType
                    )

                    return
                }

                else -> {
                    val fileSearchAdapter = m_first as FileSearchAdapter
                    val folder = m_second as AiFolder
                    // The third argument is true only when the folder's aiFolderList is empty. The
                    // dialog's actions go to a SearchFolderActions built from the adapter's
                    // activity and this folder.
                    RenameDialog.RenameDialogFactory.create(
                            fileSearchAdapter.activity,
                            folder.displayName,
                            folder.aiFolderList.isEmpty(),
                            SearchFolderActions(
                                (fileSearchAdapter.activity),
                                folder
                            ),
                            48
                        )
                        .show()

                    return
                }
                
                }
    }
}
