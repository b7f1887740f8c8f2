/*
 * Reuses the PPT preview unchanged under its own activity class.
 */
package zalrorio.scan.pdf.scanner.free.wps

class PPTThirdPreviewActivity : PPTPreviewActivity()
