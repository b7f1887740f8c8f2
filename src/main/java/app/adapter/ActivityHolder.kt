package app.adapter

import ai.folder.AiDocument
import ai.folder.AiFile
import java.lang.ref.WeakReference

/**
 * Holds, without keeping it alive, the screen that renames a page for the page rename dialog;
 * once the screen is gone [getActivity] returns null and no rename happens.
 */
class ActivityHolder(activity: PageRenamer) {
    private val reference = WeakReference(activity)

    fun getActivity(): PageRenamer? = reference.get()

    /** A screen that renames one page of a document. */
    interface PageRenamer {
        fun renameAiFile(aiFile: AiFile, name: String, parentDocument: AiDocument)
    }
}
