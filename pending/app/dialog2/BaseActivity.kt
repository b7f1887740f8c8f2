package app.dialog2

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import app.fileutil.LanguageUtil
import app.scan.D_2
import app.scan.E_2
import app.scan.n0_2
import Ib.g_2
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity

/**
 * Subclasses supply the layout, views and data, and onCreate calls them in that order.
 */
abstract class BaseActivity : j.c_2(), D_2 {
    var isResumed = false
    val scopeHolder = E_2.b()
    abstract fun initViews()

    abstract fun initData()

    abstract fun getLayoutId(): Int
    open fun isPortraitLocked() :Boolean{
        // Every activity is portrait-locked except AddSignatureActivity.
        return this !is AddSignatureActivity
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.applyLanguage(newBase))
        // The language is applied to the wrapped base context and again to this activity.
        LanguageUtil.applyLanguage(this)
    }

    override fun j2(): g_2 = scopeHolder.a

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        if (isPortraitLocked()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying an activity whose scope has no job throws IllegalStateException.
        scopeHolder.a.a0(n0_2.b.a)?.T(null) ?: throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $this")
    }

    override fun onPause() {
        isResumed = false
        super.onPause()
    }

    override fun onResume() {
        isResumed = true
        super.onResume()
    }
}
