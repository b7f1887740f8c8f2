/*
 * Stores GateKeepers in a concurrent map of concurrent maps, both keyed by String.
 */
package app.gate

import java.util.concurrent.ConcurrentHashMap

class GateRegistry {
    val entries=ConcurrentHashMap<String,
            ConcurrentHashMap<String, GateKeeper>>()
}
