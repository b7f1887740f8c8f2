package norrelia

import adevents.AdCallbackAdapter
import logging.Logger2
import app.misc.MiscUtils

open class DefaultSettingsReset : AdCallbackAdapter() {
    override fun onReset() {
        MiscUtils.tag = Logger2.decode("", "")
    }
}
