package crashnative

import java.util.concurrent.atomic.AtomicReference

/**
 * Stands for the native crash component until it becomes available; [availableComponent] holds
 * it from then on.
 */
class NativeComponentProxy {
    val availableComponent = AtomicReference<NativeComponent?>(null)

    fun hasCrashDataForSession(sessionId: String): Boolean =
        availableComponent.get()?.hasCrashDataForSession(sessionId) ?: false
}
