// A stand-in for an obfuscated clock of Google's data transport runtime, because that library is
// not part of this build: the event store it is handed to keeps nothing.
package A8

/** A clock of kind [kind]. */
class d_2(@JvmField val kind: Int)
