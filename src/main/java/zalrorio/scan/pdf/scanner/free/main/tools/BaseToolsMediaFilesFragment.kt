package zalrorio.scan.pdf.scanner.free.main.tools

/** The tools' file list page under the name some of its callers use: [BaseToolsPDFFilesFragment]. */
typealias BaseToolsMediaFilesFragment = BaseToolsPDFFilesFragment
