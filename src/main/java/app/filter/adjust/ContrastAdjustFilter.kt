package app.filter.adjust

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Stretches colours away from mid grey: contrast 1 leaves the picture as it is, up to 10.
 */
class ContrastAdjustFilter : AdjustableAiFilter(
    GPUImageFilter.NO_FILTER_VERTEX_SHADER,
    """
    varying highp vec2 textureCoordinate;
    uniform sampler2D inputImageTexture;
    uniform lowp float contrast;
    void main()
    {
        lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
        gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);
    }
    """,
    0f, 10f, "contrast", 1f
) {
    fun setContrast(contrast: Float) {
        setUniform(contrast, valueLocation)
    }
}
