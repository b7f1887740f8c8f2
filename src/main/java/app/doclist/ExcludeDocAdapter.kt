/*
 * Rebuilds the shared row list from a folder, leaving out every document whose id appears in a
 * given list. Binding, spacing and the dimming of document rows all come from PageListAdapter.
 */
package app.doclist

import ai.folder.AiDocument
import ai.folder.AiFolder
import app.ai.file.sortAiDocuments
import app.ai.file.sortFiles
import app.base2.BaseAppActivity

open class ExcludeDocAdapter(
    context: BaseAppActivity,
    listener: ItemListener
) : PageListAdapter(context, listener) {

    fun refreshExcluding(folder: AiFolder, excludeAiDocumentList: List<AiDocument>) {
        // filterIsInstance keeps only the AiFolder entries of the sorted result.
        val folders = folder.aiFolderList.sortFiles(context).filterIsInstance<AiFolder>()
        val docs = sortAiDocuments(context, folder.aiDocumentList)

        items.clear()

        for (folderData in folders) {
            val item = ListItem()
            item.type = 1
            item.document = folderData
            items.add(item)
        }

        for (doc in docs) {
            var excluded = false
            // Compares ids, not instances. An empty exclusion list keeps every document.
            for (excludeItem in excludeAiDocumentList) {
                if (doc.documentId == excludeItem.documentId) {
                    excluded = true
                }
            }

            if (!excluded) {
                val item = ListItem()
                item.type = 2
                item.group = doc
                items.add(item)
            }
        }

        notifyDataSetChanged()
    }
}
