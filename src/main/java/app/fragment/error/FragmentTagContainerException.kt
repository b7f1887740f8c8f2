/*
 * Built from a fragment and container pair, with a fixed message naming both through toString;
 * container stays readable as a public field.
 */
package app.fragment.error

import android.view.ViewGroup
import androidx.fragment.app.Fragment

class FragmentTagContainerException(
    fragment: Fragment,
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmField
    val container: ViewGroup,
) : FragmentException(
    fragment,
    "Attempting to use <fragment> tag to add fragment $fragment to container $container"
)
