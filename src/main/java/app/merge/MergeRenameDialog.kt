package app.merge

import ai.folder.AiDocument
import android.app.Dialog
import android.content.Context
import zalrorio.scan.pdf.scanner.free.main.tools.edit.ToolsEditMergeActivity

/**
 * The dialog that names the document a merge makes; [mergeCallback] holds the merge screen and
 * the documents to merge, and [renamed] is set once the user changed the proposed name.
 */
class MergeRenameDialog(val ownerContext: Context, val mergeCallback: MergeCallback) : Dialog(ownerContext) {

    /** Whether the user changed the proposed name. */
    var renamed = false

    /** The merge screen and the documents it merges, in order. */
    class MergeCallback(val activity: ToolsEditMergeActivity, val list: ArrayList<AiDocument>)
}
