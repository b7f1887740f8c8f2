package app.pair

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as AdjustValues

/**
 * Passes name and value unchanged to AdjustValues and adds no state.
 */
class NameValue(name:String,value:String): AdjustValues(name,value)
