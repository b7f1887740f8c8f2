/*
 * Opens FilterActivity for one file and page, expecting a result with request code 6678.
 */
package app.crop

import android.content.Intent
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

class OpenFilterAction(
    val activity: CutActivity,
    val fileId: Long,
    val pageId: Long
) : () -> Unit {

    override fun invoke() {
        // Throws if documentType is null.
        val documentType = activity.documentType!!

        activity.startActivityForResult(
            Intent(
                activity,
                FilterActivity::class.java
            ).apply {
                // The extras carry the document type name under a, the file id under c and the
                // page id under d.
                putExtra("a", documentType.name)
                putExtra("c", fileId)
                putExtra("d", pageId)
            },
            6678
        )
    }
}
