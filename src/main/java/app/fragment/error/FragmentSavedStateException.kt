/*
 * Concrete FragmentIllegalStateException, built like FragmentRetainException from a fragment and a
 * message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentSavedStateException(
    fragment: Fragment,
    message: String
) : FragmentIllegalStateException(fragment, message)
