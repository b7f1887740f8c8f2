package zalrorio.scan.pdf.scanner.free.splash

import android.view.View
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clicks.ViewClickHandler
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.fileutil.LanguageUtil
import norrelia.LanguageSelectPresenter
import zalrorio.scan.pdf.scanner.free.R
import java.util.Locale

/**
 * The first run's language selection: the device's languages (and English) with the app's current
 * one chosen; OK (ViewClickHandler kind 18) stores the choice and goes on to the guide. The
 * layout comes from LanguageSelectPresenter, which also shows its native ad here.
 */
class LanSelectActivity : BaseAppActivity(), LanguageAdapter.Listener {
    lateinit var lanSelectAdapter: LanguageAdapter

    override fun getLayoutId(): Int {
        LanguageSelectPresenter.activity = this
        return LanguageSelectPresenter.getLayoutId()
    }

    override fun initViews() {
        lanSelectAdapter = LanguageAdapter(deviceLanguages(), this)
        findViewById<RecyclerView>(R.id.rv_languages).apply {
            layoutManager = LinearLayoutManager(this@LanSelectActivity)
            adapter = lanSelectAdapter
        }
        ViewUtils.setOnSingleClickListener(findViewById<View>(R.id.btn_language_ok), 600L, ViewClickHandler(this, 18))
    }

    override fun initData() = Unit

    /** Nothing more to do on a row tap: the OK button applies the selected row. */
    override fun onLanguageConfirmed() = Unit

    /** The device's configured languages, then English if missing; the app's current one chosen. */
    private fun deviceLanguages(): List<LanguageAdapter.Language> {
        val locales = LocaleListCompat.getAdjustedDefault()
        val codes = LinkedHashSet<String>()
        for (i in 0 until locales.size()) {
            locales[i]?.language?.takeIf { it.isNotEmpty() }?.let { codes += it }
        }
        codes += Locale.ENGLISH.language
        val current = LanguageUtil.getLanguage(this)
        val items = codes.map { code ->
            val locale = Locale(code)
            LanguageAdapter.Language(code, locale.getDisplayLanguage(locale), code == current)
        }
        if (items.none { it.selected }) items.first().selected = true
        return items
    }

    override fun onDestroy() {
        if (LanguageSelectPresenter.activity === this) LanguageSelectPresenter.activity = null
        super.onDestroy()
    }
}
