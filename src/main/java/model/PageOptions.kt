package model

/** The page size of a built PDF, under the name the PDF builder uses. */
typealias FileEntry = pdf.FileEntry

/** The page orientation of a built PDF, under the name the PDF builder uses. */
typealias FilterOption = pdf.FilterOption

/** The picture quality of a built PDF, under the name the PDF builder uses. */
typealias ImageQuality = app.pdf.ImageQuality
