package zalrorio.scan.pdf.scanner.free.splash

import android.content.Intent
import android.view.View
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * Shown when the app could not start: it says so and starts the app again from the splash screen
 * on a tap. No app-open ad shows over it.
 */
class EntranceCrashHandleActivity : BaseAppActivity() {
    override fun getLayoutId(): Int = R.layout.activity_entrance_crash

    override fun initViews() {
        findViewById<View>(R.id.tv_restart).setOnClickListener {
            startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            finish()
        }
    }

    override fun initData() = Unit
}
