package app.pdf

/** The page size of a built PDF, under the name the settings use. */
typealias FileEntry = pdf.FileEntry

/** The page orientation of a built PDF, under the name the settings use. */
typealias FilterOption = pdf.FilterOption
