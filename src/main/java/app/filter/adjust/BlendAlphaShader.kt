package app.filter.adjust

import android.graphics.Bitmap
import android.opengl.GLES20
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils
import java.nio.ByteBuffer

/**
 * A two-texture filter that blends a second bitmap over the picture by mixturePercent (0..1); the
 * vertex shader passes inputTextureCoordinate2 from textureBuffer, the fragment shader reads
 * inputImageTexture2.
 */
class BlendAlphaShader(vertexShader: String, fragmentShader: String) :
    AdjustableAiFilter(vertexShader, fragmentShader, 0f, 1f, "mixturePercent", 0.5f) {

    /** Texture id of the second bitmap; -1 while none is loaded. */
    var inputIndex: Int = OpenGlUtils.NO_TEXTURE

    /** Coordinates of the second texture, four pairs of floats. */
    var textureBuffer: ByteBuffer? = null

    private var secondBitmap: Bitmap? = null
    private var coordinateAttribute = -1
    private var textureUniform = -1

    var mixturePercent: Float
        get() = current
        set(value) {
            current = value
            setUniform(value, valueLocation)
        }

    val mixturePercentLocation: Int
        get() = valueLocation

    fun setMixturePercent(value: Float, location: Int) {
        setUniform(value, location)
    }

    override fun onInit() {
        super.onInit()
        coordinateAttribute = GLES20.glGetAttribLocation(program, "inputTextureCoordinate2")
        textureUniform = GLES20.glGetUniformLocation(program, "inputImageTexture2")
        GLES20.glEnableVertexAttribArray(coordinateAttribute)
    }

    override fun onInitialized() {
        super.onInitialized()
        secondBitmap?.let { setSecondBitmap(it) }
    }

    /** Loads the bitmap as the second texture on the GL thread. */
    fun setSecondBitmap(bitmap: Bitmap) {
        if (bitmap.isRecycled) return
        secondBitmap = bitmap
        runOnDraw {
            if (inputIndex == OpenGlUtils.NO_TEXTURE && !bitmap.isRecycled) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
                inputIndex = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false)
            }
        }
    }

    override fun onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(coordinateAttribute)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputIndex)
        GLES20.glUniform1i(textureUniform, 3)
        textureBuffer?.let {
            it.position(0)
            GLES20.glVertexAttribPointer(coordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (inputIndex != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, intArrayOf(inputIndex), 0)
            inputIndex = OpenGlUtils.NO_TEXTURE
        }
    }
}
