package h

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract

/**
 * Contract dùng để gọi IntentSender
 * Kết quả trả về bằng ActivityResult
 */
class d_2 : ActivityResultContract<IntentSenderRequest, ActivityResult>() {

    // ✅ Tạo Intent dùng để gọi IntentSender
    override fun createIntent(
        context: Context,
        input: IntentSenderRequest
    ): Intent {

        // The androidx activity-result machinery recognises this action and starts the
        // IntentSender from the attached request instead of an activity.
        return Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")

            // Gắn IntentSenderRequest vào intent
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)
    }

    // ✅ Nhận kết quả từ IntentSender
    override fun parseResult(
        resultCode: Int,
        intent: Intent?
    ): ActivityResult {
        // The result code and data are returned as is, so the caller must check for RESULT_OK
        // itself.
        return ActivityResult(resultCode, intent)
    }
}
