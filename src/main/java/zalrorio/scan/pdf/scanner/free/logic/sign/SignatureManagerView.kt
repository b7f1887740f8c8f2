/*
 * Shows the saved signatures in a horizontal list with create and import buttons, in a view of
 * fixed height. When the view is built, it checks whether picture-folder files were already copied
 * into SignatureDatabase. That flag is cached in AppSettings and kept in preferences. If the copy
 * has not run, it runs once. Otherwise the list is loaded. All database work is launched on the IO
 * dispatcher in the host activity's lifecycleScope, and results reach the adapter on the main
 * thread. If the context is not a BaseAppActivity, nothing is loaded or copied.
 */
package zalrorio.scan.pdf.scanner.free.logic.sign

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.signature.db.SignatureDatabase
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import com.facebook.appevents.l_2
import app.update.SortingComparator
import app.filedata.AppSettings
import app.filedata.FileDataRepo
import entity.ItemMenu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.ui.click.ClickActionHandler
import app.ui.click.ClickActionListener
import app.bridge2.ErrorLogger
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.isContextDestroyed
import app.fileutil.PrefsManager
import app.signature.ui.ListenerHost
import app.signature.ui.SignatureCallbacks
import app.compat.setClickListener as setOnThrottleClick
import java.io.File
import java.util.Arrays

class SignatureManagerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    i: Int = 0
) : ViewGroup(context, attributeSet, i) {

    var signatureAddListener: SignatureCallbacks? = null
    private val inflatedView: View =
        LayoutInflater.from(context).inflate(R.layout.layout_my_signature, this, true)
    val mImport: View? = inflatedView.findViewById(R.id.import_btn)
    val mListView: RecyclerView? = inflatedView.findViewById(R.id.recyclerview)
    val mCreate: View? = inflatedView.findViewById(R.id.create_btn)
    val signatureAdapter: ListenerHost = ListenerHost(context, this)

    init {
        mListView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mListView?.adapter = signatureAdapter

        // Both buttons use a 600 ms throttle, so quick repeated taps do not start the action
        // twice.
        mCreate?.setOnThrottleClick(600L, ClickActionListener(this, 11))
        mImport?.setOnThrottleClick(600L, ClickActionHandler(this, 5))
        val context = this.context
        // The "pb_ius142" preference marks that signature files were already moved into the database
        val shouldMigrateSigDir =
            if (!context.isContextDestroyed()) {
                val settings = AppSettings.getInstance(context)
                // A null flag means preferences have not been read yet; it is read once here and
                // then cached in settings.
                if (settings.isSignatureMigrated == null) {
                    settings.isSignatureMigrated =
                        l_2.c(PrefsManager.Companion, settings.context, "pb_ius142", false)
                }
                !settings.isSignatureMigrated!!
            } else {
                // A destroyed context skips the copy and goes straight to refreshData, which also
                // needs a lifecycle scope.
                false
            }
        if (shouldMigrateSigDir) {
            val lifecycleScope = getLifecycleScope()
            // Without a lifecycle scope the copy is not started and the list stays empty.
            if (lifecycleScope != null) {
                lifecycleScope.launch(Dispatchers.IO) { migrateSignatureFiles(context) }
            }
        } else {
            refreshData()
        }
    }

    /**
     * Every child is placed at the top-left corner at its measured size, so children overlap.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val count: Int = this.childCount
        for (i: Int in 0 until count) {
            val cView: View = this.getChildAt(i)
            cView.layout(0, 0, cView.measuredWidth, cView.measuredHeight)
        }
    }

    /**
     * The width follows the parent's spec, while the height is always size_60dp. The children are
     * still measured against the parent's original height spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        this.setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            (this.context.resources.getDimension(R.dimen.size_60dp)).toInt()
        )
        val count: Int = this.childCount
        for (i: Int in 0 until count) {
            val view: View = this.getChildAt(i)
            measureChild(view, widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setOnSignatureAddListener(listener: SignatureCallbacks) {
        this.signatureAddListener = listener
    }

    private fun getLifecycleScope(): LifecycleCoroutineScope? {
        val host = context
        return if (host is BaseAppActivity) host.lifecycleScope else null
    }

    /**
     * After the insert, the whole list is read again, so the adapter shows the rows exactly as the
     * database returns them.
     */
    fun addSignature(signatureFile: ItemMenu) {
        val scope = getLifecycleScope() ?: return
        scope.launch(Dispatchers.IO) {
            SignatureDatabase.get(context).database.dao().insert(signatureFile)
            loadSignatures()
        }
    }

    fun refreshData() {
        val scope = getLifecycleScope() ?: return
        scope.launch(Dispatchers.IO) { loadSignatures() }
    }

    /**
     * The query runs on the caller's dispatcher, which is IO at every call site here. setData is
     * moved to Main because it changes the RecyclerView.
     */
    private suspend fun loadSignatures() {
        val signatures = SignatureDatabase.get(context).all()
        withContext(Dispatchers.Main) {
            signatureAdapter.setData(signatures)
        }
    }

    /**
     * Lists the picture folder and sorts the names with SortingComparator(3). It adds at most five
     * paths as default signatures, then deletes rows whose file is gone. Finally it marks the copy
     * as done in memory and in preferences and reloads the list. For a folder of seven files, only
     * the first five sorted names reach the insert loop.
     */
    private suspend fun migrateSignatureFiles(ctx: Context) {
        FileDataRepo.ensureInitialized(ctx)
        val files = mutableListOf<String>()
        val dir = File(FileDataRepo.getPicDirPath(ctx))
        if (dir.exists() && dir.isDirectory) {
            val fileNames = dir.list()
            // Sorting is skipped for zero or one name, since the order cannot change.
            if (fileNames != null && fileNames.size > 1) {
                Arrays.sort(
                    fileNames,
                    SortingComparator(3)
                )
            }
            fileNames?.forEach { name ->
                files.add("${dir.absolutePath}/$name")
            }
        }
        val db = SignatureDatabase.get(ctx)
        // Only the first five paths after sorting are considered. A path is inserted only when
        // exists(path) returns false.
        for (path in files.take(5)) {
            if (!db.database.dao().exists(path)) {
                db.database.dao().insert(
                    ItemMenu().apply {
                        this.path = path
                        isDefault = true
                    }
                )
            }
        }
        try {
            db.all()
                .filter {
                    !File(it.path).exists() || File(it.path).length() < 0L
                }
                .forEach { db.database.dao().delete(it.path) }
        } catch (e: Exception) {
            ErrorLogger.logError("fajhg", e)
        }
        val settings = AppSettings.getInstance(ctx)
        // The flag is set even when the folder is missing or empty, so the copy runs at most once
        // per install.
        settings.isSignatureMigrated = true
        PrefsManager.putBoolean(PrefsManager.getInstance(settings.context), "pb_ius142", true)
        // This launches a new IO coroutine to reload the list after the copy.
        refreshData()
    }
}
