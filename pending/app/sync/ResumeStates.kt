/*
 * Holds three shared marker values that SuspendState compares its state field against, by identity
 * or equality, to tell its registered, completed and cancelled states apart.
 */
package app.sync

import O7.d_2

internal object ResumeStates {
    @JvmField val stateReg: d_2
    @JvmField val stateCompleted: d_2
    @JvmField val stateCancelled: d_2

    init {
        stateReg = d_2("STATE_REG", 2)
        stateCompleted = d_2("STATE_COMPLETED", 2)
        stateCancelled = d_2("STATE_CANCELLED", 2)
    }
}
