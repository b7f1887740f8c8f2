package signature

/**
 * 签名初始化信息类
 * @param sizeInfo 签名位置信息
 * @param signInfo 签名信息
 */
data class SignInfoState(val sizeInfo: SizeInfo, val signInfo: androidx.appcompat.app.signature.b)
