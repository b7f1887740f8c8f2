/*
 * Holds the saved state for a suspended withTimeoutOrNull call. On resume it stores the result,
 * marks the label, and passes 0L, null and itself to Y8.J_2.C.
 */
package app.scan

@Kb.e_2(
    c = "kotlinx.coroutines.TimeoutKt",
    f = "Timeout.kt",
    l = [104],
    m = "withTimeoutOrNull"
)
class TimeoutOrNullContinuation<T> : Kb.c_2 {
    @JvmField
    var block: Rb.p_2? = null

    @JvmField
    var timeoutRef: kotlin.jvm.internal.w_2? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    constructor() : super(null) {
        throw NullPointerException()
    }

    constructor(completion: Ib.e_2?) : super(completion)

    public override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Sets the sign bit of label and keeps its lower bits.
        label = label or Int.MIN_VALUE
        return Y8.J_2.C(0L, null, this)
    }
}
