/*
 * Concrete FragmentLifecycleException whose message comes entirely from the caller.
 */
package app.fragment.error

import androidx.fragment.app.Fragment

class FragmentTransactionException(
    fragment: Fragment,
    message: String
) : FragmentLifecycleException(fragment, message)
