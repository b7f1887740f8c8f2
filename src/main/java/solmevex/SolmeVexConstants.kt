package solmevex

/**
 * 文档边缘检测的常量和默认值
 */
object SolmeVexConstants {
    /**
     * 默认的四个角点坐标（归一化到0-1范围）
     * 格式：[左上x, 左上y, 右上x, 右上y, 左下x, 左下y, 右下x, 右下y]
     */
    @JvmField
    val corners: ArrayList<Float> = arrayListOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)

    /**
     * 面积阈值
     * 如果检测到的四边形面积小于此值，则返回默认角点
     */
    @JvmField
    val threshold: Float = 0.05f
}
