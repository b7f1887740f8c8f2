package app.ocr

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import app.dialog5.ClickActionListener
import app.filedata.AppSettings
import app.tools.click.ViewActionHandler2
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.R

class LanguagePickerDialog(val activity: Activity,
                           val selectedLanguages: ArrayList<String>?,
                           val callback: Callback?): BaseAppBottomSheetDialog(activity, R.style.BaseStyle),
    LanguageAdapter.SelectionListener{

    /**
     * Always 2, so the adapter starts from selectedLanguages.
     */
    val mode=2

    override fun getLayoutResId()=R.layout.ocr_language_setting
    override fun loadLanguages() {
        if(mode==2)
            // Codes OcrLanguage.fromCode does not know are dropped. A null list gives an empty
            // selection, which LanguageAdapter turns into EN.
            adapter = LanguageAdapter(activity, ArrayList(selectedLanguages?.mapNotNull {
                return@mapNotNull OcrLanguage.fromCode(it)
            } ?: emptyList()), this)
        else
            adapter = LanguageAdapter(activity,
                AppSettings.provider.get(activity).getOcrLanguageList(), this)
    }
    /**
     * initViews passes this to the RecyclerView, so loadLanguages must have run first.
     */
    lateinit var adapter: LanguageAdapter
    override fun initViews() {
        findViewById<RecyclerView>(R.id.recycler_view)?.let {
            it.setLayoutManager(LinearLayoutManager(activity))
            it.setAdapter(adapter)
        }
        findViewById<View>(R.id.iv_dialog_close)?.let {
            ViewUtils.setSafeClickListener(it, 600L, ClickActionListener(this, 8))
        }
        findViewById<View>(R.id.tv_confirm)?.let {
            ViewUtils.setSafeClickListener(it, 600L, ViewActionHandler2(this, 8))
        }
    }

    override fun onSelectionChanged(allSelected: Boolean) {

    }

    interface Callback{
        fun onConfirm()

        /** The picked languages were saved; the same as [onConfirm]. */
        fun onLanguagesChanged() = onConfirm()
    }

    /** The adapter (once the languages are loaded) and the callback, as the confirm click reads them. */
    val languageAdapter: LanguageAdapter? get() = if (::adapter.isInitialized) adapter else null
    val listener: Callback? get() = callback

    companion object {
        const val DEFAULT_ID = 0
    }
}
