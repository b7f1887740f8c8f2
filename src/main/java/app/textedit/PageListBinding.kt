/*
 * Groups a LayoutCache, a LayoutCache.Handler, a FeedbackHandler and a page list view as public
 * fields.
 */
package app.textedit

import app.ui.dispatch.FeedbackHandler
import com.google.android.spw.system.beans.pagelist.APageListView

class PageListBinding(@JvmField val owner: LayoutCache, @JvmField val handler: LayoutCache.Handler, @JvmField val callbacks: FeedbackHandler, @JvmField val listView: APageListView)
