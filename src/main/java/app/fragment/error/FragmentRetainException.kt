/*
 * Concrete FragmentIllegalStateException holding the fragment and a caller-supplied message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentRetainException(
    fragment: Fragment,
    message: String
) : FragmentIllegalStateException(fragment, message)
