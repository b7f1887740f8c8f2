/*
 * Abstract FragmentException branch, extended by the retain and saved-state exception classes.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentIllegalStateException(
    fragment: Fragment,
    message: String
) : FragmentException(fragment, message)
