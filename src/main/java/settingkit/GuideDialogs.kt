package settingkit

import android.app.Activity
import zalrorio.scan.pdf.scanner.free.R

/** Tells how a PDF gets a password: open it, then lock it from the menu. */
class EncryptGuideDialog(activity: Activity) :
    MessageDialog(activity, R.string.pdf_lock_title, R.string.pdf_lock_guide)

/** Tells how a PDF's password is removed: open it with the password, then unlock it from the menu. */
class DecryptGuideDialog(activity: Activity) :
    MessageDialog(activity, R.string.pdf_unlock_title, R.string.pdf_unlock_guide)

/** Tells that deleted documents can be brought back from the recycle bin. */
class RestoreDialog(activity: Activity) :
    MessageDialog(activity, R.string.restore_title, R.string.restore_message)
