package signature

import android.graphics.Bitmap
import androidx.appcompat.app.signature.SignatureImageViewGroup

/**
 * Every callback reports on a SignatureImageViewGroup. Implementations must accept a null view
 * wherever the parameter is nullable.
 */
interface SignatureViewListener {
    /**
     * @param left 左偏移量
     * @param top 上偏移量
     * @param isExternalMove 移动是否是外部引起
     */
    fun onPositionChanged(left: Int, top: Int, isExternalMove: Boolean)

    /**
     * @param newScale 新的缩放
     */
    fun onScaleChanged(newScale: Float)

    /**
     * 单独的单击视图 响应 view单击
     */
    fun onSignatureClicked(mView: SignatureImageViewGroup?)

    /**
     *  签名被删除通知
     */
    fun onSignatureRemoved(view: SignatureImageViewGroup?)

    /**
     * 签名Bitmap获取成功
     */
    fun onSignatureBitmapReady(
        view: SignatureImageViewGroup, bitmap: Bitmap?,
        signUuid: Float, updateType: Int
    )

    /**
     * Both view and preSizeInfo may be null, so handlers must check each before use.
     */
    fun onSizeInfoChanged(view: SignatureImageViewGroup?, preSizeInfo: SizeInfo?)
}
