/*
 * Lists a folder's subfolders and documents while leaving one given document out, and sends
 * document taps to their own callback. refreshSelected rebuilds the items list it shares with
 * PageListAdapter, folders first as type 1 and then documents as type 2, and redraws everything.
 * onBindViewHolder then fills the holders that PageListAdapter's onCreateViewHolder made for those
 * types. Unlike the base binding, document rows here are clickable and no alpha is set on them.
 */
package app.doclist

import ai.folder.AiDocument
import ai.folder.AiFolder
import app.ai.file.sortAiDocuments
import app.ai.file.sortFiles
import app.base2.BaseAppActivity
import app.image.LongHolder
import app.util.formatDate
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import zalrorio.scan.pdf.scanner.free.utils.formatItemCount
import zalrorio.scan.pdf.scanner.free.utils.setTextOrHide

class DocListAdapter(
    context: BaseAppActivity,
    listener: DocClickListener
) : PageListAdapter(context, listener) {

    /**
     * The listener must also be a BaseAppActivity, or construction fails with a
     * ClassCastException.
     */
    val host: BaseAppActivity = listener as BaseAppActivity

    interface DocClickListener : ItemListener {
        fun onDocumentClick(doc: AiDocument?)
    }

    fun refreshSelected(folder: AiFolder, excludeDoc: AiDocument) {
        val folders = sortFiles(context, folder.aiFolderList)
        val documents = sortAiDocuments(context, folder.aiDocumentList)

        items.clear()

        for (folderData in folders) {
            val item = ListItem()
            item.type = 1
            item.document = folderData
            items.add(item)
        }

        for (doc in documents) {
            // Matching is by documentId, so a different instance of the excluded document is still
            // dropped.
            if (doc.documentId != excludeDoc.documentId) {
                val item = ListItem()
                item.type = 2
                item.group = doc
                items.add(item)
            }
        }

        // Any row may have changed, so the whole list is rebound.
        notifyDataSetChanged()
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        when (holder) {
            is TitleViewHolder -> {
                val folder = item.document
                if (folder != null) {
                    setTextOrHide(holder.title, folder.displayName, null)
                    holder.subtitle.text = folder.itemCount.toString()
                    holder.itemView.setOnClickListener { listener.onFolderClick(folder) }
                    return
                }
            }
            is DocViewHolder -> {
                updateBorders(position, holder)

                val doc = item.group
                if (doc != null) {

                    val file = doc.getFirstItemName(context)
                    // The edit time goes into Glide's cache key, so an edited document gets a
                    // fresh thumbnail instead of the cached one.
                    Glide
                        .with(context)
                        .load(file)
                        .signature(LongHolder(doc.editTime))
                        .into(holder.thumbnail)

                    setTextOrHide(holder.title, doc.displayName, null)
                    holder.subtitle.text = "${formatItemCount(doc.fileList.size, context)} · ${formatDate(doc.createTime)}"
                    // The constructor only accepts a DocClickListener, so this cast holds.
                    holder.itemView.setOnClickListener { (listener as DocClickListener).onDocumentClick(doc) }
                    return
                }
            }
        }

    }
}
