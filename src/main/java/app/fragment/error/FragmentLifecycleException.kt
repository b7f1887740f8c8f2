/*
 * Abstract branch that the detached and transaction exception classes extend.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

abstract class FragmentLifecycleException(
    fragment: Fragment,
    message: String
) : FragmentException(fragment, message)
