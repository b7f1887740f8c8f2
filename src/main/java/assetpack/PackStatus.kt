package assetpack

/**
 * The statuses of an asset pack download: 4 completed, 5 failed, 6 cancelled are final.
 */
object PackStatus {
    const val COMPLETED = 4
    const val FAILED = 5
    const val CANCELED = 6

    @JvmStatic
    fun isFinal(status: Int): Boolean = status == COMPLETED || status == FAILED || status == CANCELED

    /** An update is stale when the stored status is already final and the new one differs. */
    @JvmStatic
    fun isStale(oldStatus: Int, newStatus: Int): Boolean = isFinal(oldStatus) && oldStatus != newStatus
}
