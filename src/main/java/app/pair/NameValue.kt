package app.pair

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Passes name and value unchanged to GPUImageFilter and adds no state.
 */
class NameValue(name:String,value:String): GPUImageFilter(name,value)
