/*
 * Activity result contract that launches a caller-built Intent unchanged and hands back the raw
 * result code and data Intent.
 */
package h

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class c_2 : ActivityResultContract<Intent, ActivityResult>() {

    // ✅ Tạo Intent => chính là input Intent
    override fun createIntent(context: Context, input: Intent): Intent {
        return input
    }

    // ✅ Kết quả trả về
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        // resultCode is passed through unchecked.
        return ActivityResult(resultCode, intent)
    }
}
