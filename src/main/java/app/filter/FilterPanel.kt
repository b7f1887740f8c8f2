package app.filter

import zalrorio.scan.pdf.scanner.free.logic.filter.ModifyFilterValueView

/** The filter screen's adjustment panel: the slider view of the adjustment shown. */
class FilterPanel(@JvmField val panelView: ModifyFilterValueView)
