/*
 * Builds and launches a feedback email. The caller's text is followed by a one-line device
 * summary, and the subject falls back to a localized string. Caller attachments and a non-empty
 * crash log are added as content URIs. isPackageInstalled lets sendFeedbackEmail pin the intent to
 * a preferred mail app when one is present. Most failures are caught and printed: a missing config
 * or crash log only drops that part, but a failure while building the intent means no activity is
 * started.
 */
package feedback

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import app.bridge2.ErrorLogger
import app.build.LocaleUtils
import crashlog.CrashLog
import java.io.File
import java.util.Locale
import java.util.Properties
import java.util.TimeZone
import zalrorio.scan.pdf.scanner.free.R

object FeedbackUtils {
    fun isPackageInstalled(packagename: String?, context: Activity): Boolean {
        var found = false

        try {
            // An unknown package makes getPackageInfo throw, so the catch below is the usual way
            // this returns false.
            found = context.packageManager.getPackageInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES) != null
        } catch (e: Throwable) {
            ErrorLogger.logError("aufutsi",e)
            found = false
        }

        return found
    }

    fun sendFeedbackEmail(context: Activity, email: String, content: String, attachments: ArrayList<Uri>? = null, feedbackTitle: String = "") {
        var feedbackTitle = feedbackTitle
        val buffer = StringBuilder(content).append("\n\n\n")
        var appVersion = ""

        val properties = Properties()

        try {
            context.assets.open("config.properties").use { properties.load(it) }

            if (properties.containsKey("version"))
                // Set only when config.properties has a version key, with versionName followed
                // directly by that value: versionName 2.1 and version -b3 give v2.1-b3. Otherwise
                // the summary shows an empty version.
                appVersion= "v"+context.packageManager.getPackageInfo(context.packageName, 0).versionName + properties.getProperty("version")
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        val metrics = context.resources.displayMetrics

        // deviceInfo is the same builder as buffer, so the body reads as content, three line
        // breaks, then for example (App v2.1-b3, Model brand model, OS v13, Screen 1080x2400,
        // en_US, zone).
        val deviceInfo = buffer.append("(App $appVersion")
            .append(", Model ${Build.BRAND} ${Build.MODEL}")
            .append(", OS v"+Build.VERSION.RELEASE)
            .append(", Screen ")
            .append("${metrics.widthPixels}x${metrics.heightPixels}")
            .append(", ")
            .append(
                run {
                    val localeJ:Locale
                    // From Android N the configuration holds a locale list, and the first entry is
                    // used; older versions expose a single locale field.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        localeJ= LocaleUtils.firstLocale(context.resources.configuration.locales)
                    }else {
                        localeJ = context.resources.configuration.locale
                    }
                    "${localeJ.language}_"+localeJ.country
                }
            ).append(", ")
            .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
            .append(")")

        try
        {

            // subject format string filled with the app name
            if (feedbackTitle.isEmpty())
                feedbackTitle = context.getString(R.string.feedback_subject, context.getString(R.string.feedback_app_name))

            val mail = Intent(Intent.ACTION_SEND_MULTIPLE)

            mail.type = "application/octet-stream"
            mail.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(email))
            mail.putExtra(Intent.EXTRA_SUBJECT, feedbackTitle)
            mail.putExtra(Intent.EXTRA_TEXT, deviceInfo.toString())
            val attachment = java.util.ArrayList<Uri>()

            if (attachments != null) {
                for (a in attachments) {
                    attachment.add(a)
                }
            }

            try {
                CrashLog.prepare(context)
            } catch (t: Throwable) {
                t.printStackTrace()
            }

            // The file is checked even if prepare failed, and it is attached only when it exists
            // and is non-empty.
            val crashFile = File(CrashLog.getDirectory(context) + "/crash.log")

            if (crashFile.exists() && crashFile.length() > 0) {
                // The authority must match a FileProvider declared as the package name plus
                // .provider; otherwise getUriForFile throws and the outer catch drops the whole
                // email.
                val uri = FileProvider.getUriForFile(context, context.application.packageName + ".provider", crashFile)
                attachment.add(uri)
            }

            if (attachment.isNotEmpty()) {
                mail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachment)
            }

            // Gmail is preferred, then the stock email app; if neither is installed, any app that
            // handles the intent may take it.
            if (isPackageInstalled("com.google.android.gm", context)) {
                mail.setPackage("com.google.android.gm")
            } else if (isPackageInstalled("com.android.email", context)) {
                mail.setPackage("com.android.email")
            }

            // The result comes back to this activity's onActivityResult with request code 651.
            context.startActivityForResult(mail, 651)
        }
        catch (t:Throwable) {
            t.printStackTrace()
        }
    }
}
