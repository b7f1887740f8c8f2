/*
 * Adds one value to each pixel's red, green and blue, keeping alpha; a slider fraction f becomes
 * -1 + 2f, so 0.75 gives 0.5.
 */
package app.filter.adjust

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Adds brightness (-1..1, 0 leaves the picture as it is) to each colour channel.
 */
class BrightnessFilter : AdjustableAiFilter(
    GPUImageFilter.NO_FILTER_VERTEX_SHADER,
    """
    varying highp vec2 textureCoordinate;
    uniform sampler2D inputImageTexture;
    uniform lowp float brightness;
    void main()
    {
        lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
        gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);
    }
    """,
    -1f, 1f, "brightness", 0f
) {
    /**
     * Reads and writes the same current value that setValue drives.
     */
    var brightness: Float
        get() = current
        set(value) {
            current = value
            setUniform(value, valueLocation)
        }
}
