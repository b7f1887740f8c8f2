package actions

import app.wps.preview.BaseWordPreviewActivity

/**
 * A step run on a screen once it is ready, picked by [kind]: 14 shows the Word preview's current
 * file name in its title after a rename.
 */
class FragmentAction(private val target: Any?, private val kind: Int) : () -> Unit {

    override fun invoke() {
        when (kind) {
            14 -> {
                val activity = target as BaseWordPreviewActivity
                activity.renameView.value.setText(activity.currentFile?.fileName)
            }
        }
    }
}
