/*
 * Shared per-path times until which DirectoryObserver ignores that path's events.
 */
package app.filewatch

object RecentEventCache {

    val recentEvents: HashMap<String, Long> = hashMapOf()
}
