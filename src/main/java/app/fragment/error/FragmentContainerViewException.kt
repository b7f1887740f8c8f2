/*
 * Thrown with a fragment and a container; the fixed message names both, and container is readable
 * as a public field.
 */
package app.fragment.error

import android.view.ViewGroup
import androidx.fragment.app.Fragment

class FragmentContainerViewException(
    fragment: Fragment,
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmField
    val container: ViewGroup
) : FragmentException(
    fragment,
    "Attempting to add fragment $fragment to container $container " +
            "which is not a FragmentContainerView"
)
