package pdfoptions

/** The page size of a built PDF, under the name the page setup dialogs use. */
typealias FileEntry = pdf.FileEntry

/** The page orientation of a built PDF, under the name the page setup dialogs use. */
typealias FilterOption = pdf.FilterOption
