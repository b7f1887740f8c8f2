/*
 * Base activity that wraps its context with LanguageUtil.applyLanguage, sets the layout from
 * getLayoutId, locks portrait unless isPortraitLocked says otherwise, then calls initViews before
 * initData. It is its own CoroutineScope, backed by a MainScope that onDestroy cancels, and
 * isResumed follows the pause and resume callbacks.
 */
package app.dialog2

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import app.fileutil.LanguageUtil
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlin.coroutines.CoroutineContext
import zalrorio.scan.pdf.scanner.free.logic.sign.AddSignatureActivity

abstract class BaseActivity : AppCompatActivity(), CoroutineScope {
    /**
     * The getter is exposed to the JVM as isResumedState.
     */
    @get:JvmName("isResumedState")
    var isResumed = false
    val scopeHolder = MainScope()
    abstract fun initViews()

    abstract fun initData()

    abstract fun getLayoutId(): Int
    open fun isPortraitLocked() :Boolean{
        // Every subclass except AddSignatureActivity is locked to portrait unless it overrides
        // this.
        return this !is AddSignatureActivity
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtil.applyLanguage(newBase))
        LanguageUtil.applyLanguage(this)
    }

    override val coroutineContext: CoroutineContext get() = scopeHolder.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initViews, so subclasses can find their views there.
        setContentView(getLayoutId())
        if (isPortraitLocked()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        initViews()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops every coroutine launched in this scope; MainScope always
        // carries a job, so the exception branch is not reached.
        scopeHolder.coroutineContext[Job]?.cancel(null) ?: throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $this")
    }

    override fun onPause() {
        // The flag is cleared before the superclass pause runs and set before the superclass
        // resume runs.
        isResumed = false
        super.onPause()
    }

    override fun onResume() {
        isResumed = true
        super.onResume()
    }
}
