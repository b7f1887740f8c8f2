package app.guide

/** Told when the user acts on a guide page (a tap on it). */
interface GuideActionListener {
    fun onGuideAction()
}
