package zalrorio.scan.pdf.scanner.free.subscribe

/**
 * Runs after the recall page's offer was bought: the page closes and the app goes on to the main
 * screen (a paying user is shown no full-screen ad). [purchaseCode] is the bought product's code.
 */
class InterstitialAdRunnable(
    private val activity: SubscribeRecallActivity,
    private val purchaseCode: Int,
) : Runnable {
    override fun run() {
        if (!activity.isFinishing) activity.goToMainPage()
    }
}
