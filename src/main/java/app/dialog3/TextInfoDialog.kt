package app.dialog3

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.compat.ViewUtils
import app.fileutil.LanguageUtil
import app.ui.click.ClickActionHandler2
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class TextInfoDialog(
    val activity: Activity
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    public override fun getLayoutId(): Int = 2131558783

    public override fun onShow() {
    }

    public override fun initViews() {
    findViewById<View?>(2131363810)?.let { ViewUtils.setOnSingleClickListener(it, 600L, ClickActionHandler2(this, 20)) }
    val textView = findViewById<AppCompatTextView?>(2131363711)
    // English uses 2131887483. Other languages put 2131886116 in place of "%s" in 2131887482.
    textView?.text = if (LanguageUtil.isEnglish(this.activity)) {
        this.context.getString(2131887483)
    } else {
        val str = this.context.getString(2131887482)
        val format = this.context.getString(2131886116)
        str.replace("%s", format)
    }
}


    companion object {
        const val DEFAULT_STATE: Int = 0
    }

}
