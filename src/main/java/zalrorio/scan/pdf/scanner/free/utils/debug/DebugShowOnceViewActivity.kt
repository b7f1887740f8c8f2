package zalrorio.scan.pdf.scanner.free.utils.debug

import android.view.View
import app.base2.BaseAppActivity
import app.debug.click.DebugShowOnceClickListener
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import app.ui.dispatch.DialogActionListener
import app.anim.TaggedClickListener
import zalrorio.scan.pdf.scanner.free.R

/**
 * Debug screen (settings > debug > "show once" guides): one button per guide or dialog that the
 * app shows only once, so each can be seen again on demand.
 */
class DebugShowOnceViewActivity : BaseAppActivity() {

    override fun getLayoutId(): Int = R.layout.activity_debug_show_once

    override fun initViews() {
        findViewById<View>(R.id.btn_debug_gallery_refuse).setOnClickListener(DebugShowOnceClickListener(this, 0))
        findViewById<View>(R.id.btn_debug_annotation_guide).setOnClickListener(DebugShowOnceClickListener(this, 1))
        findViewById<View>(R.id.btn_debug_gallery_prompt).setOnClickListener(ClickDispatcher(this, 1))
        findViewById<View>(R.id.btn_debug_edit_guide).setOnClickListener(DialogActionListener(this, 2))
        findViewById<View>(R.id.btn_debug_show_once_debug).setOnClickListener(ClickDispatcher2(this, 2))
        findViewById<View>(R.id.btn_debug_show_once_dialog).setOnClickListener(app.anim.ClickDispatcher(this, 2))
        findViewById<View>(R.id.btn_debug_show_once_content).setOnClickListener(TaggedClickListener(this, 2))
    }

    override fun initData() {}
}
