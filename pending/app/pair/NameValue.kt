package app.pair

import adjust.AdjustValues

/**
 * Passes name and value unchanged to AdjustValues and adds no state.
 */
class NameValue(name:String,value:String): AdjustValues(name,value)
