/*
 * Abstract unchecked base for these errors, exposing the fragment as a public field.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentException(
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmField
    val fragment: Fragment,
    message: String
) : RuntimeException(message)
