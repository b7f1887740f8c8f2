/*
 * Launches a coroutine that checks the chosen PDFs with checkAllPdfsValid and, only when that
 * check returns true, switches to the main dispatcher to open ToolsMergePDFSortActivity with each
 * file converted to a Parcelable under "path_list".
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import android.content.Intent
import android.os.Parcelable
import convert.PdfPathConverter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergePDFSortActivity
import app.base2.BaseAppActivity

/**
 * 入口：检查所有文件，校验通过后跳转排序页。
 */
fun CoroutineScope.goMergePDFFiles(activity: BaseAppActivity, pdfFiles: List<MediaFileModel>) {
    launch {
        // The callback is empty, so nothing extra runs when the check stops on a status -2 file.
        val checkDone = activity.checkAllPdfsValid(pdfFiles) {}
        launch(Dispatchers.Main) {
            if (checkDone) {
                val intent = Intent(activity, ToolsMergePDFSortActivity::class.java)
                val pathList = ArrayList<Parcelable>()
                for (entry in pdfFiles) {
                    pathList.add(PdfPathConverter.convert(entry))
                }
                intent.putParcelableArrayListExtra("path_list", pathList)
                activity.startActivityForResult(intent, 0x0d95)
            }
        }
    }
}
