/*
 * Bundles unrelated two-argument actions in one class, chosen by type. Types 0 and 1 order
 * AiFolder by displayName and by createTime, descending. Type 2 adds an element to a coroutine
 * context. Type 3 imports a chosen file, then opens either the SourceNavigator screen or the PDF
 * reader. Other types return Unit. FileSorter uses types 0 and 1 for its descending sorts.
 */
package app.ai.file

import ai.folder.AiFolder
import android.content.Context
import android.net.Uri
import app.dialog2.BaseActivity
import app.files.adapter.PdfFileImportUtil
import app.iap.IapRepo
import paywall.SourceNavigator
import kotlin.coroutines.CoroutineContext
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity

class FileActionFunction(private val type: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when(type) {
            0 -> {
                val a = p1 as AiFolder
                val b = p2 as AiFolder
                // Comparing b with a reverses the natural order: for names "A" and "B" this
                // returns a positive value, so "B" comes first.
                b.displayName.compareTo(a.displayName)
            }
            1 -> {
                val a = p1 as AiFolder
                val b = p2 as AiFolder
                b.createTime.compareTo(a.createTime)
            }
            2 -> {
                val a = p1 as CoroutineContext
                val b = p2 as CoroutineContext.Element
                // Adds the element to the context, keeping the interceptor on the left
                a + b
            }
            3 -> {
                val activity = p1 as BaseActivity
                val it = p2 as Uri
                PdfFileImportUtil.importFile(activity.applicationContext, it)
                val purchase = IapRepo.getInstance(activity)

                // The SourceNavigator route runs only when no in-app subscription is recorded and
                // shouldShowPurchase, given the region flag, returns false; it records the
                // subscription mark before navigating.
                if (!purchase.isSubscriptionInApp() && !purchase
                        .shouldShowPurchase(
                            RemoteConfig.getInstance()
                                .isSupportSubscriptionRegion(activity)
                        )
                ) {
                    purchase.markSubscriptionInApp()
                    SourceNavigator.navigate(
                        activity,
                        287,
                        "import"
                    )

                } else PDFReaderActivity.open(
                    activity,
                    null,
                    null,
                    0,
                    isAttachedFileImport = true,
                    null
                )
                Unit
            }
            else -> {

                val it = p1 as Context
                val throwable = p2 as Throwable

                Unit
            }
        }
}
