/*
 * Holds a reference to a FilterActivity and has no other state or behavior.
 */
package app.filter

import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity

class FilterActivityHolder(val activity: FilterActivity)
