/*
 * Orders objects for sorting by one of three rules, picked by kind: kind 0 compares
 * androidx.media3.ui.b.b_2 objects, kind 1 compares lists of SortRules.Item, and any other kind
 * compares SortKey values by their order. Each branch casts both arguments to the type it expects,
 * so an argument of another type throws ClassCastException.
 */
package app.anim

import app.misc.SortComparator
import app.misc.SortPriorityComparator
import app.sort.SortRules
import app.compare.ComparatorChain
import app.keys.SortKey
import java.util.Collections
import java.util.Comparator

class KindComparator(val kind: Int) : Comparator<Any>
{
    override fun compare(t1: Any, t2: Any): Int {
        when (kind) {
            0 -> {
                val first = t1 as androidx.media3.ui.b.b_2
                val second = t2 as androidx.media3.ui.b.b_2
                // The arguments are swapped, so a larger a sorts first: a=3 for t1 and a=7 for t2
                // gives a positive result, which places t2 before t1. Ties fall through to c and
                // then to d, and both are also compared in descending order.
                var result = java.lang.Integer.compare(second.a, first.a)
                if (result == 0) {
                    result = second.c.compareTo(first.c)
                    if (result == 0) {
                        result = second.d.compareTo(first.d)
                    }
                }
                return result
            }
            1 -> {
                val list1 = t1 as List<SortRules.Item>
                val list2 = t2 as List<SortRules.Item>

                // Each list's top item is found with SortPriorityComparator(2), and
                // Collections.max throws NoSuchElementException on an empty list, so both lists
                // need at least one item.
                val max1 = Collections.max(list1, SortPriorityComparator(2)) as SortRules.Item
                val max2 = Collections.max(list2, SortPriorityComparator(2)) as SortRules.Item
                val itemPriority = SortRules.Item.higher(max1, max2)
                // The chain is seeded with the SortRules.Item.higher result for the two priority
                // maxima. It then adds the list sizes, and finally the maxima under
                // SortComparator(2), in that order.
                return ComparatorChain.Builder.start(itemPriority).
                compareSize(list1.size, list2.size).
                thenCompare(
                    Collections.max(list1, SortComparator(2)) as SortRules.Item,
                    Collections.max(list2, SortComparator(2)) as SortRules.Item,
                    SortComparator(2)).
                build()
            }
            else ->
            {
                // Keys without an order come first; the others go from the highest order to the lowest.

                val key1 = t1 as SortKey
                val key2 = t2 as SortKey

                // order1 is read into a local so the null checks can smart-cast it. For example,
                // orders 5 and 3 give -1, so key1 comes first, and orders 3 and 5 give 1.
                val order1 = key1.order
                if (order1 != null)
                {
                    val order2 = key2.order
                    if (order2 != null)
                    {
                        if (order2 < order1)
                        {
                            return -1
                        }
                        if (order2 == order1)
                        {
                            return 0
                        }
                    }
                    return 1
                }
                // This line is reached only when key1 has no order. Two keys without an order tie
                // at 0; otherwise key1 goes first.
                return if (key2.order == null) 0 else -1
            }
        }

    }
}
