package app.texture

import jp.co.cyberagent.android.gpuimage.util.Rotation
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

/**
 * Texture coordinates for a picture drawn turned and, if asked, mirrored left to right.
 */
object TextureUtil {
    @JvmStatic
    fun getRotatedTextureCoords(rotation: Rotation, flipHorizontal: Boolean): FloatArray =
        TextureRotationUtil.getRotation(rotation, flipHorizontal, false)
}
