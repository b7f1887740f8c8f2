package app.crop

import kotlinx.coroutines.CoroutineScope
import zalrorio.scan.pdf.scanner.free.logic.crop.CutSignatureActivity

/**
 * The signature extraction as a coroutine block, for launching from the crop screen's done button.
 */
class ExtractSignCoroutine(private val activity: CutSignatureActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        extractSign(activity)
    }
}
