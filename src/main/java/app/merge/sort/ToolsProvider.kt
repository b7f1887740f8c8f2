/*
 * Lets an implementing class hand out its ToolsPdfFilesHelper.
 */
package app.merge.sort

import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPdfFilesHelper

interface ToolsProvider {
    fun getTools(): ToolsPdfFilesHelper
}
