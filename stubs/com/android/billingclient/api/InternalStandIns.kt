// Stands for Play Billing's internal result class and listener (e_2, i_2); nothing in the app
// creates them.
package com.android.billingclient.api

/** A billing call's result, as the library's internal listener receives it. */
class e_2

/** The library's internal listener of a result and a list. */
interface i_2 {
    fun d(result: e_2, list: List<*>)
}
