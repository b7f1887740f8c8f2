package documents

import ai.folder.AiDocument
import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.image.LongHolder
import com.bumptech.glide.Glide

/** Helpers of the document pickers: the list order and the document thumbnail. */
object DocumentUtils {

    /** The documents in the order the user chose for the document lists. */
    fun sortAiDocuments(context: Context, list: List<AiDocument>): ArrayList<AiDocument> =
        app.ai.file.sortAiDocuments(context, list)

    /**
     * Shows the document's first page in [view]. The edit time keys the image cache, so an edited
     * document shows its new first page.
     */
    fun showAiDocumentPreview(view: ImageView, activity: FragmentActivity, document: AiDocument) {
        Glide.with(activity)
            .load(document.getFileListSorted().firstOrNull()?.getBestImagePath(activity))
            .signature(LongHolder(document.editTime))
            .into(view)
    }
}
