package files.scan

/**
 * The files tab's repository of all four file types under the name the tab's code uses.
 */
typealias FileSelectionManager = AllMediaRepo
