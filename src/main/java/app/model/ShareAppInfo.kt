package app.model

import android.graphics.drawable.Drawable

/**
 * An app that can receive a share: its package and activity, and the label and icon shown for it.
 */
data class ShareAppInfo(
    val packageName: String,
    val className: String,
    val label: CharSequence,
    val icon: Drawable?,
)
