/*
 * Registers five apps for a plain-text ACTION_SEND with Robolectric's package manager and checks
 * the order in which ShareTxtAppInfoCoroutine lists them. The priority packages come first, in the
 * order given, then the rest, with the excluded component left out.
 */
package app.share

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShareTxtAppInfoCoroutineTest {

    /**
     * Builds a resolve entry labelled with its package name. Its ApplicationInfo sets only the
     * package, so no entry carries any flags that could set it apart.
     */
    private fun app(packageName: String, activity: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply {
            this.packageName = packageName
            name = activity
            applicationInfo = android.content.pm.ApplicationInfo().apply { this.packageName = packageName }
        }
        nonLocalizedLabel = packageName
    }

    @Test
    fun listsPriorityAppsFirstThenOthersThenSystemAppsWithoutExcludedOnes() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain" }
        val pm = shadowOf(context.packageManager)
        listOf(
            app("com.android.mms", "com.android.mms.Send"),
            app("org.notes", "org.notes.Share"),
            app("com.whatsapp", "com.whatsapp.Share"),
            app("com.google.android.gm", "com.google.android.gm.Compose"),
            app("com.hidden", "com.hidden.Share")
        ).forEach { pm.addResolveInfoForIntent(send, it) }
        val priority = arrayListOf(ShareAppInfo("com.google.android.gm", ""), ShareAppInfo("com.whatsapp", ""))
        val excluded = arrayListOf(ComponentName("com.hidden", "com.hidden.Share"))

        val apps = ShareTxtAppInfoCoroutine(context, priority, excluded).invoke(this)

        // Worked case: gm and whatsapp lead, in their priority order. org.notes and
        // com.android.mms follow, in the reverse of their registration order. com.hidden is gone
        // because both its package and class match the excluded ComponentName.
        assertEquals(
            listOf("com.google.android.gm", "com.whatsapp", "org.notes", "com.android.mms"),
            apps.map { it.packageName }
        )
    }
}
