/*
 * Orders objects by one of four rules picked by the constructor value: highlights by sortKey,
 * media files by fileName, activity transitions by type, and, for any other value, strings with
 * the arguments passed swapped. Every branch casts its arguments, so an element of the wrong type
 * fails with ClassCastException.
 */
package app.update

import app.pack.MonotonicClock
import app.update.model.Highlight
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.location.ActivityTransition
import files.media.MediaFileModel

class SortingComparator(private val default: Int) : Comparator<Any> {
    override fun compare(lhs: Any, rhs: Any): Int {
        return when (default) {
            0 -> MonotonicClock.compare((lhs as Highlight).sortKey, (rhs as Highlight).sortKey)
            1 -> MonotonicClock.compare((lhs as MediaFileModel).fileName, (rhs as MediaFileModel).fileName)
            2 -> {
                val transition = lhs as ActivityTransition
                val otherTransition = rhs as ActivityTransition
                Preconditions.checkNotNull(transition)
                Preconditions.checkNotNull(otherTransition)
                val activityType = transition.activityType
                val otherActivityType = otherTransition.activityType
                val transitionType = transition.transitionType
                val otherTransitionType = otherTransition.transitionType
                when {
                    // Activity type decides first and transition type only breaks ties, e.g. equal
                    // activity types with transition types 0 and 1 give -1.
                    activityType != otherActivityType -> if (activityType < otherActivityType) -1 else 1
                    transitionType == otherTransitionType -> 0
                    transitionType < otherTransitionType -> -1
                    else -> 1
                }
            }
            else -> MonotonicClock.compare(rhs as String, lhs as String)
        }
    }
}
