package app.file

/** The page size of a PDF, under the name the page previews use. */
typealias FileEntry = pdf.FileEntry

/** The page orientation of a PDF, under the name the page previews use. */
typealias FilterOption = pdf.FilterOption
