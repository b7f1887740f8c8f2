/*
 * Direct FragmentException subclass carrying the fragment and a caller-supplied message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentNotFoundException(
    fragment: Fragment,
    message: String
) : FragmentException(fragment, message)
