/*
 * Handles a click by choosing an action from actionType and casting target to the type that case
 * expects. The actions close a screen or dialog, step up a folder stack, check free space before
 * moving a folder, switch a search filter, or return a chosen page size or open settings. A
 * mismatched actionType and target fails with ClassCastException at click time. Any value outside
 * 0 to 12 falls to the page-size dialog case.
 */
package signature

import android.content.Intent
import android.os.StatFs
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.signature.SignatureImageViewGroup
import app.analytics.AnalyticsTracker
import app.base2.BaseBottomSheetDialog
import app.move.MoveFolderToThisFolderTask
import app.pagesetup.dialog.OptionsBottomSheetDialog
import app.pagesetup.dialog.PageSizeDialog
import app.dratetro.DrateTroBottomDialog
import app.storage.StorageInfoSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.operate.CopyDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveDocActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.MoveFolderActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SortFileActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.setting.PDFPageSizeSettingActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.setting.PDFSettingActivity
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsShareTxtSelectPhotoActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.reader.dialog.BottomConvertView
import qe.MenuDialog
import pdf.FileEntry as PageSize

class ActionClickListener(
    val target: KeyEvent.Callback,
    val actionType: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionType) {
            0 -> SignatureImageViewGroup.e(target as SignatureImageViewGroup, view)
            1 -> {
                // 返回上一级，已在最顶层时关闭页面
                val activity = target as CopyDocActivity
                val stack = activity.pathStack
                // A stack size of 1 means the top folder is current, so back closes the screen
                // instead of popping the stack to empty.
                if (stack.size > 1) {
                    stack.pop()
                    activity.refreshList()
                } else {
                    activity.finish()
                }
            }
            2 -> (target as MoveDocActivity).finish()
            3 -> {
                val activity = target as MoveFolderActivity
                // Starts true, so a failed StatFs or config read never blocks the move.
                var enoughSpace = true
                try {
                    val availableBytes = StatFs(activity.filesDir.absolutePath).availableBytes
                    val requiredMb = RemoteConfig.getInstance().getMinStorageMb(activity)
                    // A configured minimum of zero turns the check off.
                    if (requiredMb != 0L) {
                        val unit = 1024L
                        // Converts megabytes to bytes. For example, 200 MB needs more than 200 *
                        // 1024 * 1024 = 209,715,200 free bytes.
                        enoughSpace = availableBytes > requiredMb * unit * unit
                    }
                } catch (e: Throwable) {
                    // 读取失败时按空间足够处理
                }
                if (!enoughSpace) {
                    // With too little space the storage sheet opens and the move is skipped.
                    StorageInfoSheet.showSheet(activity, null).show()
                } else {
                    // Runs the move task in the activity's coroutine scope on the main dispatcher.
                    activity.launch(Dispatchers.Main, block = MoveFolderToThisFolderTask(activity, null))
                }
            }
            4 -> {
                val activity = target as SearchActivity
                // The tag is set before refreshTypeTabs and search so both use the new tag.
                activity.searchType = 6
                activity.refreshTypeTabs()
                activity.search(false)
                AnalyticsTracker.logEvent("homepage", "home_search_tag_click_local")
            }
            5 -> (target as SortFileActivity).finish()
            6 -> {
                val dialog = target as DrateTroBottomDialog
                dialog.listener?.onClicked()
                dialog.dismiss()
            }
            7 -> (target as ToolsShareTxtSelectPhotoActivity).finish()
            8 -> {
                val convertView = (target as PDFReaderActivity).bottomConvertView
                if (convertView != null) {
                    BottomConvertView.handleClick(convertView)
                }
            }
            9 -> (target as MenuDialog).dismiss()
            10 -> {
                val dialog = target as BaseBottomSheetDialog
                // A null dismissOnClick counts as true, so only an explicit false keeps the sheet
                // open.
                if (dialog.dismissOnClick ?: true) {
                    dialog.dismiss()
                }
            }
            11 -> {
                // 页面尺寸有变化时把新尺寸返回给调用方
                val activity = target as PDFPageSizeSettingActivity
                // Only a changed size sets result code 231, with the size name under key "a". The
                // screen closes either way.
                if (activity.adapter.selectedPageSize != activity.initialPageSize) {
                    val intent = Intent()
                    intent.putExtra("a", activity.adapter.selectedPageSize.name)
                    activity.setResult(231, intent)
                }
                activity.finish()
            }
            12 -> {
                val dialog = target as OptionsBottomSheetDialog
                // The listener's delegate must be a PDFPreviewActivity. Without a loaded document
                // nothing is launched, but the sheet still closes.
                val activity = dialog.listener.delegate as PDFPreviewActivity
                val document = activity.document
                if (document != null) {
                    val intent = Intent(activity, PDFSettingActivity::class.java)
                    intent.putExtra("a", document.documentId)
                    // Request code 658 identifies this settings result when it comes back to the
                    // activity.
                    activity.startActivityForResult(intent, 658)
                }
                dialog.dismiss()
            }
            else -> {
                val dialog = target as PageSizeDialog
                val sizeAdapter = dialog.adapter
                // Notifies only on a change. A missing adapter compares as null and, if that
                // differs from the dialog's size, reports A4.
                if (sizeAdapter?.selectedSize != dialog.selectedSize) {
                    dialog.listener.onPageSizeSelected(sizeAdapter?.selectedSize ?: PageSize.A4)
                }
                dialog.dismiss()
            }
        }
    }
}
