package signature

import android.view.ViewGroup

/**
 * 签名点度量信息
 * @param marginLeft 左外边距
 * @param marginTop 上外边距
 * @param marginRight 右外边距
 * @param marginBottom 下外边距
 * @param translateX x平移
 * @param translateY y平移
 * @param pivotX 中心点x
 * @param pivotY 中心点y
 * @param scaleX x 缩放
 * @param scaleY y 缩放
 * @param rotation 旋转角度
 * @param parentViewGroup 父容器
 * @param number 签名编号
 */
data class SizeInfo(
    val marginLeft: Int,
    val marginTop: Int,
    val marginRight: Int,
    val marginBottom: Int,
    val translateX: Float,
    val translateY: Float,
    val pivotX: Float,
    val pivotY: Float,
    val scaleX: Float,
    val scaleY: Float,
    val rotation: Float,
    val parentViewGroup: ViewGroup?,
    val number: Int
)
