package zalrorio.scan.pdf.scanner.free.logic.filter

/**
 * The adjust panel whose "apply to which pages" question the ask dialog answers.
 */
class FilterConfig(val filterView: ModifyFilterValueView)
