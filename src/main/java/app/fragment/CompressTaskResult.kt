package app.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.share.ShareAppInfo
import kotlinx.coroutines.CoroutineScope

/**
 * Fills the share sheet's row of apps: the share targets already collected, or collected now,
 * each one handing the chosen app back to the sheet.
 */
class CompressTaskResult(private val dialog: SharePdfPreviewBottomDialog) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val apps: List<ShareAppInfo> = dialog.shareApps ?: dialog.shareState.collectShareItems() ?: return
        dialog.shareApps = apps
        val list = dialog.appsRecycler ?: return
        list.layoutManager = LinearLayoutManager(dialog.activity2, RecyclerView.HORIZONTAL, false)
        list.adapter = ShareAppAdapter(dialog.activity2, apps, dialog)
    }
}
