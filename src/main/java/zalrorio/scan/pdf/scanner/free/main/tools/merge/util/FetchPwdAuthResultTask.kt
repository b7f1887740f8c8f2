/*
 * Opens a ZjPDFCore for each file in coreRef, asks for passwords through one reused
 * PasswordDialog, and resumes callbackHolder with the outcome. valueMap is the shared cursor: it
 * indexes coreRef and keys coreMap. openNextCore takes that cursor, and its result picks the path.
 * -1 ends the batch with false, 1 ends it with true, and any other value means the file at the
 * cursor needs a password. Completion goes through completeOnce with batchState and coreMap. A
 * dismiss without completion destroys every core and resumes with null, so the caller can see
 * true, false or null.
 */
package zalrorio.scan.pdf.scanner.free.main.tools.merge.util

import android.graphics.Color
import android.view.View
import app.dialog2.BaseActivity
import kotlinx.coroutines.CancellableContinuation
import zalrorio.scan.pdf.scanner.free.utils.resumeSafely
import kotlin.jvm.internal.Ref
import lib.zj.pdfeditor.ZjPDFCore
import files.media.MediaFileModel
import app.dialog6.PasswordDialog

fun FetchPwdAuthResultTask(
    proto: Boolean,
    coreRef: ArrayList<MediaFileModel>,
    valueMap: Ref.IntRef,
    pendingDialog: Ref.ObjectRef<PasswordDialog?>,
    baseRef: BaseActivity,
    coreMap: LinkedHashMap<Int, ZjPDFCore>,
    batchState: Ref.BooleanRef,
    callbackHolder: CancellableContinuation<Boolean?>
) {
    // The listener object below captures these locals.
    val proto1 = proto
    val coreRef1 = coreRef
    val valueMap1 = valueMap
    val pendingDialog1 = pendingDialog
    val baseRef1 = baseRef
    val coreMap1 = coreMap
    val batchState1 = batchState
    val callbackHolder1 = callbackHolder
    val openResult = openNextCore(valueMap1, coreRef1, baseRef1, coreMap1)
    when (openResult) {
        -1 -> {
            completeOnce(batchState1, callbackHolder1, coreMap1, false)
        }
        1 -> {
            completeOnce(batchState1, callbackHolder1, coreMap1, true)
        }
        else -> {
            // proto decides whether the dialog names the file. When proto is false the dialog gets
            // null.
            val fileName = if (proto1) {
                coreRef1[valueMap1.element].fileName
            } else {
                null
            }
            // The dialog is kept in pendingDialog so the listener can dismiss or update this same
            // instance after a correct password.
            pendingDialog1.element = PasswordDialog(
                baseRef1,
                fileName,
                object : PasswordDialog.Listener {

                    override fun onDismiss() {
                        // This only acts while batchState is false and callbackHolder is still
                        // active. It then destroys every core and passes null.
                        if (!batchState1.element && callbackHolder1.isActive) {
                            destroyAllCores(coreMap1)
                            callbackHolder1.resumeSafely(null)
                        }
                    }

                    override fun onConfirm() {
                        // onConfirm ends the batch with false through completeOnce, while
                        // onDismiss resumes with null.
                        completeOnce(batchState1, callbackHolder1, coreMap1, false)
                    }

                    override fun checkPassword(password: String): Boolean {
                        val coreCusor = valueMap1
                        val modelIndex = coreCusor.element
                        val model = coreRef1[modelIndex]
                        // A missing core at the cursor counts as a wrong password.
                        val core = coreMap1[coreCusor.element] ?: return false
                        return if (!core.authenticatePassword(password)) {
                            false
                        } else {
                            // The accepted password and the page count are stored on the model.
                            model.pwd = password
                            model.pages = core.countPages()
                            // This continues from the same cursor. -1 and 1 end the batch and
                            // close the dialog, and any other value keeps the dialog open for the
                            // next file at the cursor.
                            when (openNextCore(coreCusor, coreRef1, baseRef1, coreMap1)) {
                                -1 -> {
                                    completeOnce(batchState1, callbackHolder1, coreMap1, false)
                                    // completeOnce is called before dismiss. onDismiss then acts
                                    // only if batchState is still false and callbackHolder is
                                    // still active.
                                    pendingDialog1.element?.dismiss()
                                }

                                1 -> {
                                    completeOnce(batchState1, callbackHolder1, coreMap1, true)
                                    pendingDialog1.element?.dismiss()
                                }

                                else -> {
                                    // The dialog is reused for the next file: it gets the new name
                                    // and message, a cleared black input and a hidden error view.
                                    pendingDialog1.element?.let { dlg ->
                                        dlg.fileName =
                                            if (proto1) {
                                                coreRef1[coreCusor.element].fileName
                                            } else {
                                                null
                                            }
                                        dlg.updateMessage()
                                        dlg.passwordInput?.setText("")
                                        dlg.passwordInput?.setTextColor(Color.BLACK)
                                        dlg.errorView?.visibility = View.INVISIBLE
                                        // The shake is posted to the input view's queue, so it
                                        // runs after the updates above.
                                        dlg.passwordInput?.post(
                                            Runnable {
                                                dlg.shake()
                                            }
                                        )
                                    }
                                }
                            }
                            // true is returned for every accepted password, whichever branch
                            // followed.
                            true
                        }
                    }
                }
            ).apply {
                // initDialog runs before the dialog is stored and shown.
                initDialog()
            }
            pendingDialog1.element?.show()
        }
    }
}
