package app.ai.filter

/**
 * State listener for tracking transfer progress
 */
interface StateListener {
    /**
     * Called when transfer state changes
     * @param state new transfer state
     */
    fun onStateChanged(state: TransferState)
}
