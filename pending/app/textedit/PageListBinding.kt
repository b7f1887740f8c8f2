package app.textedit

import app.ui.dispatch.FeedbackHandler
import com.google.android.spw.system.beans.pagelist.APageListView

/**
 * Groups the owner, its handler, the callbacks and the page list view.
 */
class PageListBinding(val owner: LayoutCache, val handler: LayoutCache.Handler, val callbacks: FeedbackHandler, val listView: APageListView)
