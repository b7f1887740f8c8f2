/*
 * Suspends on the activity's routeFinishAction and returns its result unchanged.
 */
package app.filter

import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

suspend fun routeFinishAction(activity: FilterActivity): Any? {
    return activity.routeFinishAction()
}
