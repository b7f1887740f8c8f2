/*
 * The fallback after a retry when the feature is still missing: it starts the load again.
 */
package app.dratetro

class RetryFallbackCoroutine(private val loadingController: LoadingAnimationController) {
    fun run() {
        DynamicLoadRegistry.startLoad(loadingController.activity)
    }
}
