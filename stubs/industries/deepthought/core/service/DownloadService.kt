// A stand-in for the config library's download service, because the config server it posts to
// (the "server_url" that app.init.AppInitializer stores) can't be had here.
package industries.deepthought.core.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

/**
 * Started by AppInitializer when the stored config is due for a refresh. The stand-in fetches
 * nothing: it logs the start and stops, so "last_post_time" stays as it was and the next start
 * asks again, as after a failed fetch.
 */
class DownloadService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("DownloadService", "config refresh skipped: no config server in this build")
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
