/*
 * Runs one of two actions chosen by kind, casting target and payload per branch. Kind 0 updates a
 * camera view according to enabled and schedules a follow-up task on the helper's main handler.
 * The other kind records the notification delegate setup for the app's own calling process,
 * enables or clears the delegate, and always completes the task source.
 */
package camera

import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.util.Log
import android.view.View
import androidx.appcompat.app.a.CameraView
import app.layout.DispatchRunnable
import app.tasks3.TaskRunnable
import com.google.android.gms.tasks.TaskCompletionSource
import camera.CameraHolder
import notifications.EdgeToEdgeHelper
import notifications.NotificationHelper
import zalrorio.scan.pdf.scanner.free.R
import prefs.NotificationPrefs

class ActionRunnable(val kind: Int, val target: Any, val payload: Any, val enabled: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val cameraView = (target as CameraHolder).view as CameraView

                // When enabled, the layout is marked selected and a dispatch runnable is posted
                // after 3000 ms; otherwise only visibility changes.
                if (enabled) {
                    cameraView.i.findViewById<View>(R.id.constraint_layout).isSelected = true
                    cameraView.l.postDelayed(DispatchRunnable(cameraView, 5), 3000L)
                } else {
                    cameraView.i.visibility = 4
                }

                val helper = payload as CameraHelper
                // Run the follow-up task after a delay and remember it on the helper
                val runnable = TaskRunnable(helper, 16)
                // The task is stored on the helper before it is posted, in both branches.
                helper.pendingTask = runnable
                helper.mainHandler.postDelayed(runnable, 3000L)
            }
            else -> {
                val context = target as Context
                val taskCompletionSource = payload as TaskCompletionSource<Any?>

                try {
                    // Only the app's own process may configure the notification delegate
                    if (Binder.getCallingUid() == context.applicationInfo.uid) {
                        val prefs = NotificationPrefs.get(context)
                        val edit = prefs.edit()
                        edit.putBoolean("proxy_notification_initialized", true)
                        edit.apply()

                        val notificationManager = context.getSystemService(NotificationManager::class.java)

                        if (enabled) {
                            NotificationHelper.enableDelegate(notificationManager)
                        } else if ("com.google.android.gms" == notificationManager.notificationDelegate) {
                            EdgeToEdgeHelper.clearDelegate(notificationManager)
                        }
                    } else {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.packageName)
                    }
                } finally {
                    // Completes the task with null whether configuration succeeded, was refused or
                    // threw, so waiters are released; an exception still propagates after this.
                    taskCompletionSource.setResult(null)
                }
            }
        }
    }
}
