package app.premium

import ai.folder.AiFolder
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import paywall.SubscribeBaseActivity

/**
 * Opens the paywall from an AI folder screen and runs [launch]'s callback once the paywall
 * returns, whatever the user chose there.
 */
object PaywallLauncher {
    fun launch(activity: AppCompatActivity, folder: AiFolder?, onReturn: () -> Unit) {
        val key = "paywall_" + System.identityHashCode(folder)
        var registered: androidx.activity.result.ActivityResultLauncher<android.content.Intent>? = null
        registered = activity.activityResultRegistry.register(key, ActivityResultContracts.StartActivityForResult()) {
            registered?.unregister()
            onReturn()
        }
        registered.launch(SubscribeBaseActivity.createIntent(activity, 1, "ai_folder"))
    }
}
