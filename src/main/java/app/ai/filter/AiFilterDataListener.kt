/*
 * Reacts only when a transfer ends. A failure adds every filter's aiFileId to CropCache.pending,
 * and a success removes them. After that, each callback registered under this listener's aiFileId
 * gets the outcome.
 */
package app.ai.filter

import app.logging.Logger2

class AiFilterDataListener(
    private val aiFileId: String,
    private val filters: ArrayList<RaiFilterData>,
) : StateListener {
    override fun onStateChanged(state: TransferState) {
        if (state is TransferState.Success || state is TransferState.Failed) {
            if (state is TransferState.Failed) {
                Logger2.log(
                    "aiFilterData.aiFileId:$aiFileId" + " TaskEndError" + ":${state.state.cause}",
                )
                filters.forEach { aiFilterData ->
                    CropCache.pending.add(aiFilterData.aiFileId)
                }
            } else {
                Logger2.log(
                    "testDone aiFilterData.aiFileId:$aiFileId" + " TaskEndSuccess",
                )
                filters.forEach { aiFilterData ->
                    CropCache.pending.remove(aiFilterData.aiFileId)
                }
            }

            // 通知对应的所有回调
            val callbacks = CropCache.callbacks[aiFileId]

            callbacks?.forEach { callback ->
                callback.onComplete(state is TransferState.Success)
            }

            // The list is emptied after notifying, so a callback is told at most once per
            // registration.
            CropCache.callbacks[aiFileId]?.clear()
        }
    }
}
