/*
 * Bundles three unrelated two-argument operations in one Function2 and picks one by the
 * constructor value i: 0 compares two AiFile pages, 1 opens the picture picker for a folder, and
 * any other value compares two AspectRatio values. Arguments are cast unchecked, so a wrong type
 * for the chosen i throws ClassCastException.
 */
package app.ai.file

import android.content.Intent
import app.ai.AiDocumentStore
import app.dialog2.BaseActivity
import app.enums.DocumentType
import app.geometry.AspectRatio
import app.limit.PremiumState
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import ai.folder.AiFile
import ai.folder.AiFolder

class AiDocumentLambda(val i: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(arg1: Any?, arg2: Any?): Any {
        when (i) {
            0 -> {
                arg1 as AiFile
                arg2 as AiFile

                // Files are ordered by pageOrder, with ties broken by createTime. Equal createTime
                // gives 0.
                return if (arg1.pageOrder == arg2.pageOrder) {
                    arg1.createTime.compareTo(arg2.createTime)
                } else {
                    arg1.pageOrder - arg2.pageOrder
                }
            }

            1 -> {
                arg1 as BaseActivity
                arg2 as AiFolder

                val parentId = arg2.id

                val isCameraForAi = DocumentType.TYPE_CREATE_NEW

                PremiumState.premiumUnlocked = false

                // tạm xoá document tạm cũ
                AiDocumentStore.getInstance(arg1).clearDocument(arg1)

                val intent = Intent(
                    arg1,
                    PickPictureActivity::class.java
                )
                intent.putExtra("xgderr", 1)
                intent.putExtra("gwer", isCameraForAi.index)
                intent.putExtra("wgwrg", parentId)
                intent.putExtra("rgecale", false)
                // Launches with request code 1; this is the only case that reaches the final
                // return Unit.
                arg1.startActivityForResult(intent, 1)
            }

            else -> {
                arg1 as AspectRatio
                arg2 as AspectRatio

                // Larger numerator*denominator products sort first: 4:3 gives 12 and 16:9 gives
                // 144, so comparing (4:3, 16:9) yields 144 - 12 = 132 and 4:3 goes after 16:9.
                return arg2.numerator * arg2.denominator - arg1.numerator * arg1.denominator
            }
        }

        return Unit
    }
}
