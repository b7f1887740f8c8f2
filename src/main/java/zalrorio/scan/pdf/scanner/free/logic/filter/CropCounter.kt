package zalrorio.scan.pdf.scanner.free.logic.filter

/**
 * Which filter screen asks for the subscription page: it names the placement the page is opened
 * from ("filter", "filter2", "filter3").
 */
enum class CropCounter {
    FilterModeAi,
    FilterModeTwo,
    FilterModeThree
}
