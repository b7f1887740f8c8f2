package zalrorio.scan.pdf.scanner.free.subscribe

/** The main screen's plan page at the second launch and on opening (plan code "_E"). */
class Page2PlanESubscribeActivity : Page2PlanDSubscribeActivity() {

    override fun getPlanSuffix(): String = "_E" + getVariantSuffix()
}
