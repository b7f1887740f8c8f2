/*
 * Direct concrete FragmentException subclass; the caller supplies the whole message.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentReuseException(
    fragment: Fragment,
    message: String
) : FragmentException(fragment, message)
