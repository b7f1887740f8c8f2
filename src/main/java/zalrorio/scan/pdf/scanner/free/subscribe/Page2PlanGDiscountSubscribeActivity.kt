package zalrorio.scan.pdf.scanner.free.subscribe

/** The discounted plan page at the second launch and on opening ("_G"). */
class Page2PlanGDiscountSubscribeActivity : Page2PlanH1DiscountSubscribeActivity() {

    override fun getPlanSuffix(): String = "_G"
}
