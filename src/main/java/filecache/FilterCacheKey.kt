package filecache

import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterConfig

/**
 * The key of a page's filtered picture in the filter cache: the page's path with the filter set
 * on it and the time it was last changed, so that a change makes a new key.
 */
fun createFilterCacheKey(file: AiFile, config: FilterConfig): String =
    "${file.getFullPath()}#${file.filterData?.groupFilterType?.name ?: "ORIGINAL"}#${file.lastEditTime}"
