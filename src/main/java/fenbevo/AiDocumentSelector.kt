package fenbevo

import app.ai.rename.AiListActions
import android.content.Context
import app.enums.SortField
import app.home.AiFolderAdapter
import ai.folder.AiDocument
import ai.folder.AiFolder

/**
 * Lớp con của AiFolderAdapter dùng trong màn hình tìm kiếm
 */
class AiDocumentSelector(
    private val act: Context,
    listener: AiListActions
) : AiFolderAdapter(act, listener, false) {

    /**
     * Lấy list file bên trong folder
     */
    override fun getFolderFiles(aiFolder: AiFolder): ArrayList<AiDocument> {
        // Files come straight from the folder's aiDocumentList, without filtering or sorting here.
        return aiFolder.aiDocumentList
    }

    /**
     * The search screen shows no banner.
     */
    override fun shouldShowBanner(): Boolean {
        return false
    }

    /**
     * Returns false for every sortField.
     */
    override fun isSortedByModifiedDate(sortField: SortField): Boolean {
        return false
    }
}
