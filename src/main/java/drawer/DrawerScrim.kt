package drawer

/** The dimming drawn over the content while a drawer opens. */
object DrawerScrim {
    /** Alpha of the scrim with the drawer fully open (0x99 of 0xFF). */
    const val maxAlpha: Int = 0x99
}
