package zalrorio.scan.pdf.scanner.free.utils

import android.content.Context
import state.HomeRefreshState

/**
 * Sets one of the home lists' refresh flags ([HomeRefreshState]): [kind] 1 a file was edited,
 * 2 files were imported, 3 files changed; [pending] false when the lists were refreshed already.
 */
fun setUiState(context: Context, kind: Int, pending: Boolean) {
    val state = HomeRefreshState.getInstance()
    when (kind) {
        1 -> state.fileEdited = pending
        2 -> state.fileImported = pending
        3 -> state.filesChanged = pending
    }
}
