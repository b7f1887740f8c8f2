package zalrorio.scan.pdf.scanner.free.main.more

import androidx.appcompat.widget.AppCompatTextView
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.filedata.AppSettings
import app.ui.actions.ClickHandler
import app.ui.actions.ViewActionHandler
import app.ui.click.ClickActionHandler2
import app.util2.MiscUtils
import pdf.FilterOption
import zalrorio.scan.pdf.scanner.free.R

/**
 * The PDF settings screen, opened from the settings list: the page size and orientation that new
 * PDFs get (each row opens its picker, which stores the choice and updates the row) and where the
 * PDFs are saved (a tap opens that folder).
 */
class SettingPDFActivity : BaseAppActivity() {
    lateinit var tvPdfPageSize: AppCompatTextView
    lateinit var tvPdfOri: AppCompatTextView

    override fun getLayoutId(): Int = R.layout.activity_setting_pdf

    override fun initViews() {
        tvPdfPageSize = findViewById(R.id.tv_pdf_page_size)
        tvPdfOri = findViewById(R.id.tv_pdf_ori)
        ViewUtils.setClickListener(findViewById(R.id.iv_back), ClickHandler(this, 23))
        ViewUtils.setClickListener(findViewById(R.id.ll_pdf_page_size), ClickActionHandler2(this, 23))
        ViewUtils.setClickListener(findViewById(R.id.ll_pdf_ori), ViewActionHandler(this, 26))
        ViewUtils.setClickListener(findViewById(R.id.tv_pdf_location), app.fragment.ClickHandler(this, 23))
    }

    override fun initData() {
        val settings = AppSettings.getInstance(this)
        tvPdfPageSize.text = MiscUtils.getTypeName(this, settings.getPdfPageSize())
        val orientation = settings.getPdfPageOrientation()
        tvPdfOri.text = if (orientation == FilterOption.AUTO) getString(R.string.text_auto)
        else MiscUtils.getStatusText(this, orientation)
    }
}
