package zalrorio.scan.pdf.scanner.free.subscribe

/**
 * Base of the page-1 discount plan pages (F1 discount, F2 discount): a page-1 plan page that
 * shows the discount label unless the page says otherwise.
 */
abstract class Page1PlanEDiscountSubscribeActivity : Page1PlanBSubscribeActivity() {

    override fun isDiscounted(): Boolean = true
}
