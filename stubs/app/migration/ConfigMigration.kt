// A stand-in for the config library's migration of an older install's settings, because that
// library and the stores of its older versions can't be had here.
package app.migration

import android.content.Context
import android.util.Log

/**
 * Moves an older install's config into the current store; AppInitializer calls it while no
 * "server_url" is stored. This build has no older config store, so there is nothing to move.
 */
object ConfigMigration {
    @JvmStatic
    fun migrate(context: Context) {
        Log.i("ConfigMigration", "no earlier config store in ${context.packageName}")
    }
}
