// Stand-ins for obfuscated classes of Google's data transport (event upload), because that library
// is not part of this build: no event is sent.
package u5

/** A transport for events of type [T]. */
interface h_2<T>

/** The priority of an event upload. */
enum class e_2 { DEFAULT, VERY_LOW, HIGHEST }
