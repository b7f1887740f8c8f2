package zalrorio.scan.pdf.scanner.free.main.setting

import android.content.Context
import android.content.Intent
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * The settings screen, reached from the home menu: it hosts SettingFragment. Opened with
 * showUpgrade when the home screen shows that an update is waiting, so the update row shows too.
 */
class SettingActivity : BaseAppActivity() {
    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun initViews() {
        if (supportFragmentManager.findFragmentById(R.id.fl_setting_container) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_setting_container, SettingFragment())
                .commit()
        }
    }

    override fun initData() = Unit

    companion object {
        const val EXTRA_SHOW_UPGRADE = "show_upgrade"

        @JvmStatic
        fun start(context: Context, showUpgrade: Boolean) {
            val intent = Intent(context, SettingActivity::class.java)
            intent.putExtra(EXTRA_SHOW_UPGRADE, showUpgrade)
            context.startActivity(intent)
        }
    }
}
