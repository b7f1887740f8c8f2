package app.filter.adjust

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Mixes each pixel with its grey value: saturation 0 is grey, 1 unchanged, 2 twice as colourful.
 */
class SaturationFilter : AdjustableAiFilter(
    GPUImageFilter.NO_FILTER_VERTEX_SHADER,
    """
    varying highp vec2 textureCoordinate;
    uniform sampler2D inputImageTexture;
    uniform lowp float saturation;
    const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);
    void main()
    {
        lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
        lowp float luminance = dot(textureColor.rgb, luminanceWeighting);
        lowp vec3 greyScaleColor = vec3(luminance);
        gl_FragColor = vec4(mix(greyScaleColor, textureColor.rgb, saturation), textureColor.w);
    }
    """,
    0f, 2f, "saturation", 1f
)
