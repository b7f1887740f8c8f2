package qe

import android.app.Dialog
import android.content.Context

/**
 * A small pop-up menu dialog; a click on one of its entries closes it (signature.ActionClickListener
 * kind 9).
 */
class MenuDialog(context: Context) : Dialog(context)
