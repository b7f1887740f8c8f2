/*
 * Concrete FragmentLifecycleException carrying the fragment and a caller-supplied message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentDetachedException(
    fragment: Fragment,
    message: String
) : FragmentLifecycleException(fragment, message)
