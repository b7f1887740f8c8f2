/*
 * Lists the stages a running transfer moves through; TransferState.Processing carries one of these
 * objects. As in TransferError, each stage is a single object with a fixed toString label,
 * type-based equals and a constant hash code, so two Processing states holding the same stage
 * compare equal.
 */
package app.ai.filter

/**
 * Transfer processing stages
 */
sealed class TransferStage {

    /**
     * Requesting
     */
    object Requesting : TransferStage() {
        /**
         * The label is "Request" rather than the object name, which matters to anything matching
         * on toString.
         */
        override fun toString(): String = "Request"
        override fun equals(other: Any?): Boolean = this === other || other is Requesting
        override fun hashCode(): Int = -1929407058
    }

    /**
     * Uploading file
     */
    object Uploading : TransferStage() {
        override fun toString(): String = "Uploading"
        override fun equals(other: Any?): Boolean = this === other || other is Uploading
        override fun hashCode(): Int = 1810863520
    }

    /**
     * Querying
     */
    object Querying : TransferStage() {
        override fun toString(): String = "Querying"
        override fun equals(other: Any?): Boolean = this === other || other is Querying
        override fun hashCode(): Int = -455464229
    }

    /**
     * Processing
     */
    object Processing : TransferStage() {
        /**
         * This is one stage value, distinct from TransferState.Processing, which wraps a stage.
         */
        override fun toString(): String = "Processing"
        override fun equals(other: Any?): Boolean = this === other || other is Processing
        override fun hashCode(): Int = 966837140
    }

    /**
     * Downloading
     */
    object Downloading : TransferStage() {
        override fun toString(): String = "Downloading"
        override fun equals(other: Any?): Boolean = this === other || other is Downloading
        override fun hashCode(): Int = -1507090951
    }

    /**
     * Adding
     */
    object Adding : TransferStage() {
        override fun toString(): String = "Adding"
        override fun equals(other: Any?): Boolean = this === other || other is Adding
        override fun hashCode(): Int = -1520087902
    }
}
