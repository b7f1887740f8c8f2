/*
 * Each format pairs an extension with a MIME type, and neither value is unique across the entries.
 * RTF and RTF_2 share the .rtf extension. Several MIME types also repeat, so a lookup by either
 * value alone can match more than one entry.
 */
package files.media

/**
 * The document file formats the files tab lists, each with its dot-prefixed extension and MIME
 * type. RTF is known under two MIME types.
 */
enum class DocumentFormat(val extension: String, val mimeType: String) {
    PDF(".pdf", "application/pdf"),
    /**
     * DOC and DOT share one MIME type, so that type alone cannot tell them apart.
     */
    DOC(".doc", "application/msword"),
    DOT(".dot", "application/msword"),
    DOCX(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    DOTM(".dotm", "application/vnd.ms-word.template.macroEnabled.12"),
    DOTX(".dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template"),
    RTF(".rtf", "application/rtf"),
    RTF_2(".rtf", "text/rtf"),
    PPT(".ppt", "application/vnd.ms-powerpoint"),
    PPTX(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
    PPTM(".pptm", "application/vnd.ms-powerpoint.presentation.macroEnabled.12"),
    /**
     * PPS and POT reuse PPT's MIME type, so that type alone cannot tell these three apart.
     */
    PPS(".pps", "application/vnd.ms-powerpoint"),
    PPSX(".ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow"),
    PPSM(".ppsm", "application/vnd.ms-powerpoint.slideshow.macroEnabled.12"),
    PPAM(".ppam", "application/vnd.ms-powerpoint.addin.macroEnabled.12"),
    POT(".pot", "application/vnd.ms-powerpoint"),
    POTX(".potx", "application/vnd.openxmlformats-officedocument.presentationml.template"),
    POTM(".potm", "application/vnd.ms-powerpoint.template.macroEnabled.12"),
    XLS(".xls", "application/vnd.ms-excel"),
    XLSX(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    XLSM(".xlsm", "application/vnd.ms-excel.sheet.macroEnabled.12"),
    XLTM(".xltm", "application/vnd.ms-excel.template.macroEnabled.12"),
    XLTX(".xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template"),
    /**
     * CSV is the only spreadsheet entry with a text MIME type.
     */
    CSV(".csv", "text/csv"),
}
