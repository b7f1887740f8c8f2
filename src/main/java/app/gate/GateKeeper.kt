/*
 * Pairs a gate name with a boolean value; equality and hashing use both.
 */
package app.gate

data class GateKeeper(val name: String,
                      val value: Boolean)
