package app.ai.rename

import ai.folder.AiDocument
import ai.folder.AiFolder
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * Callbacks through which list rows reach their host. Each one takes the item it acts on.
 */
interface AiListActions {
    fun setDocumentSelected(aiDocument: AiDocument, selected: Boolean)

    fun openFolder(aiFolder: AiFolder)

    fun openSearch(context: Context)

    fun refresh()

    fun setSelectionMode(selectMode: Boolean)

    fun showBanner(context: Context)

    fun showDocumentActions(aiDocument: AiDocument)

    fun showDocumentMenu(aiDocument: AiDocument, view: View)

    fun showFolderMenu(aiFolder: AiFolder, appCompatImageView: AppCompatImageView)

    /** A document row tapped outside select mode: opens the document. */
    fun onFileClick(aiDocument: AiDocument)

    /** The document row's select button: opens the document as a preview. */
    fun onFilePreview(aiDocument: AiDocument)

    /** A long press enters select mode with the pressed document selected. */
    fun onFileLongClick(aiDocument: AiDocument) {
        setSelectionMode(true)
        setDocumentSelected(aiDocument, true)
    }

    /** A row's check was toggled in select mode; [count] rows are now selected (hosts with a select bar follow it). */
    fun onSelectionCountChanged(count: Int) {}

    /** A long press put the list in select mode with the pressed row checked (hosts with a select bar show it). */
    fun onSelectionModeEntered() {}

    /** The trial card's action button: the premium page. */
    fun onOpenPremiumPage()

    /** The trial card's info button: how many of the free files are used. */
    fun onShowTrialInfor()
}
