/*
 * Sharpens or softens with a five-point kernel: the vertex shader places four samples one texel
 * left, right, above and below, and sets the centre weight to 1 + 4s and each neighbour weight to
 * s, where s is sharpness. The weights sum to 1, so flat areas stay unchanged; at s = 1 the output
 * is 5 × centre minus the four neighbours. Alpha comes from the bottom sample. The texel steps
 * come from onOutputSizeChanged, which needs onInit to have found their uniforms first.
 */
package app.filter.adjust

import android.opengl.GLES20

/**
 * Sharpens by subtracting the four neighbours from the centre pixel: sharpness 0 leaves the
 * picture as it is, up to 4; below 0 it softens.
 */
class SharpenFilter : AdjustableAiFilter(
    """
    attribute vec4 position;
    attribute vec4 inputTextureCoordinate;
    uniform float imageWidthFactor;
    uniform float imageHeightFactor;
    uniform float sharpness;
    varying vec2 textureCoordinate;
    varying vec2 leftTextureCoordinate;
    varying vec2 rightTextureCoordinate;
    varying vec2 topTextureCoordinate;
    varying vec2 bottomTextureCoordinate;
    varying float centerMultiplier;
    varying float edgeMultiplier;
    void main()
    {
        gl_Position = position;
        vec2 widthStep = vec2(imageWidthFactor, 0.0);
        vec2 heightStep = vec2(0.0, imageHeightFactor);
        textureCoordinate = inputTextureCoordinate.xy;
        leftTextureCoordinate = inputTextureCoordinate.xy - widthStep;
        rightTextureCoordinate = inputTextureCoordinate.xy + widthStep;
        topTextureCoordinate = inputTextureCoordinate.xy + heightStep;
        bottomTextureCoordinate = inputTextureCoordinate.xy - heightStep;
        centerMultiplier = 1.0 + 4.0 * sharpness;
        edgeMultiplier = sharpness;
    }
    """,
    """
    precision highp float;
    varying highp vec2 textureCoordinate;
    varying highp vec2 leftTextureCoordinate;
    varying highp vec2 rightTextureCoordinate;
    varying highp vec2 topTextureCoordinate;
    varying highp vec2 bottomTextureCoordinate;
    varying highp float centerMultiplier;
    varying highp float edgeMultiplier;
    uniform sampler2D inputImageTexture;
    void main()
    {
        mediump vec3 textureColor = texture2D(inputImageTexture, textureCoordinate).rgb;
        mediump vec3 leftTextureColor = texture2D(inputImageTexture, leftTextureCoordinate).rgb;
        mediump vec3 rightTextureColor = texture2D(inputImageTexture, rightTextureCoordinate).rgb;
        mediump vec3 topTextureColor = texture2D(inputImageTexture, topTextureCoordinate).rgb;
        mediump vec3 bottomTextureColor = texture2D(inputImageTexture, bottomTextureCoordinate).rgb;
        gl_FragColor = vec4((textureColor * centerMultiplier - (leftTextureColor * edgeMultiplier
            + rightTextureColor * edgeMultiplier + topTextureColor * edgeMultiplier
            + bottomTextureColor * edgeMultiplier)), texture2D(inputImageTexture, bottomTextureCoordinate).w);
    }
    """,
    -4f, 4f, "sharpness", 0f
) {
    // Uniform locations of the horizontal and vertical texel steps; -1 until onInit looks them up.
    private var widthFactorLocation = -1
    private var heightFactorLocation = -1

    override fun onInit() {
        super.onInit()
        widthFactorLocation = GLES20.glGetUniformLocation(program, "imageWidthFactor")
        heightFactorLocation = GLES20.glGetUniformLocation(program, "imageHeightFactor")
    }

    // Turns the output size into one texel in texture coordinates: a width of 1000 gives a step of
    // 0.001, so the side samples land on the adjacent columns.
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        // Skips a zero or negative size and keeps the previous steps, because 1f / 0 would give
        // infinity.
        if (width > 0 && height > 0) {
            setFloat(widthFactorLocation, 1f / width)
            setFloat(heightFactorLocation, 1f / height)
        }
    }
}
