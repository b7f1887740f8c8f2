package delayed

import app.dratetro.DynamicLoadRegistry
import java.io.File

/**
 * Work posted on the dynamic-feature registry's handler once the registry is set up, chosen by
 * [kind]: 4 makes the registry's folder, as DynamicLoadRegistry.prepare does.
 */
class DelayedAction(private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            4 -> if (DynamicLoadRegistry.rootDir.isNotEmpty()) File(DynamicLoadRegistry.rootDir).mkdirs()
        }
    }
}
