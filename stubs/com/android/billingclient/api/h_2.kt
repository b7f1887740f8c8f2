// A stand-in for Play Billing's internal listener of a query result (the library is bundled under
// obfuscated names that no served jar has): the stand-in store answers queries itself, so this
// is only the interface its callers implement.
package com.android.billingclient.api

/** Told a billing query's result and the items it found. */
interface h_2 {
    fun f(result: BillingResult, list: List<*>)
}
