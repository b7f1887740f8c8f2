package app.ai.filter

/**
 * Transfer state representation
 */
sealed class TransferState {

    /**
     * Initial state of transfer
     */
    object Init : TransferState() {
        override fun toString(): String = "Init"
        /**
         * Equality checks the type, not identity alone; the fixed hash code gives the same value
         * on every run.
         */
        override fun equals(other: Any?): Boolean = this === other || other is Init
        override fun hashCode(): Int = -687691088
    }

    /**
     * Transfer is in progress
     * @param state: current processing stage
     */
    data class Processing(val state: TransferStage) : TransferState()

    /**
     * Transfer has succeeded
     */
    object Success : TransferState() {
        override fun toString(): String = "Success"
        override fun equals(other: Any?): Boolean = this === other || other is Success
        override fun hashCode(): Int = 468358755
    }

    /**
     * Transfer has failed
     * @param state: error state
     */
    data class Failed(val state: TransferError) : TransferState()

}
