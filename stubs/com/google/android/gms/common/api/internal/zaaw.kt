// Stands for Google Play services' internal availability step (its obfuscated name in the app's
// build; in no served jar); nothing in the app creates it.
package com.google.android.gms.common.api.internal

import android.content.Context

/** The step's [c]: the context whose availability notifications it clears. */
open class zaaw(@JvmField val c: Context)
