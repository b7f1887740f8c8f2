package insets

import android.view.View

/** Applies window insets to a view and returns what is left of them. */
fun interface InsetsListener {
    fun onApplyInsets(view: View?, insets: WindowInsetsData): WindowInsetsData
}
