package zalrorio.scan.pdf.scanner.free.subscribe

/** The discounted plan page the main screen opens while the store has a discount offer ("_F"). */
class Page2PlanFDiscountSubscribeActivity : Page2PlanH1DiscountSubscribeActivity() {

    override fun getPlanSuffix(): String = "_F"
}
