/*
 * Declares PageLoader as an ExcludeDocAdapter built from an activity and an item listener, adding
 * nothing of its own.
 */
package app.loader

import app.base2.BaseAppActivity
import app.doclist.ExcludeDocAdapter
import app.doclist.PageListAdapter

class PageLoader(
    activity: BaseAppActivity,
    itemListener: PageListAdapter.ItemListener
) : ExcludeDocAdapter(activity, itemListener)
