package app.filter.adjust

import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * A GPU filter with one float uniform that a slider moves between minValue and maxValue.
 */
abstract class AdjustableAiFilter(
    vertexShader: String,
    fragmentShader: String,
    val minValue: Float,
    val maxValue: Float,
    private val uniformName: String,
    initial: Float
) : GPUImageFilter(vertexShader, fragmentShader), AdjustValueAccess {

    /** Range and default; built from the filter's starting value unless a group sets it. */
    var filterBinding: AdjustValueAccess.Binding? = null

    /** Current value in the shader's units. */
    protected var current: Float = initial

    /** Location of the value's uniform, valid once the filter is initialized. */
    var valueLocation: Int = -1
        private set

    override fun onInit() {
        super.onInit()
        valueLocation = GLES20.glGetUniformLocation(program, uniformName)
    }

    override fun onInitialized() {
        super.onInitialized()
        setUniform(current, valueLocation)
    }

    /** Sets the current value and hands it to the shader's uniform. */
    fun setUniform(value: Float, location: Int) {
        current = value
        if (location != -1) setFloat(location, value)
    }

    private fun binding(): AdjustValueAccess.Binding =
        filterBinding ?: AdjustValueAccess.FilterBuilder.build(this).also { filterBinding = it }

    override fun setValue(value: Float) {
        val bounds = binding()
        setUniform(bounds.min + value.coerceIn(0f, 1f) * (bounds.max - bounds.min), valueLocation)
    }

    override fun getValue(): Float {
        val bounds = binding()
        return if (bounds.max == bounds.min) 0f else (current - bounds.min) / (bounds.max - bounds.min)
    }

    /** The current value, as getActual; paired with getValue where both are stored. */
    fun getProgress(): Float = getActual()

    override fun getActual(): Float = current

    override fun a(): Float = binding().max

    override fun c(): Float = binding().default

    override fun f(): Float = binding().min
}
