package h

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

/**
 * Requests several permissions at once and maps each requested permission name to whether it was
 * granted.
 */
class b : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    // ✅ Tạo Intent để gọi hệ thống xin quyền
    override fun createIntent(context: Context, input: Array<String>): Intent {
        // These action and extra strings must match what the androidx activity-result machinery
        // reads, or the system permission request is not launched.
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    // ⚡ Nếu quyền đã được cấp => trả kết quả ngay, không mở UI xin quyền
    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {

        // ✅ Không xin quyền gì => trả về map rỗng
        if (input.isEmpty()) return SynchronousResult(emptyMap())

        // Nếu 1 trong các quyền chưa được cấp => không dùng sync result
        for (permission in input) {
            if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // A single missing permission is enough to send the whole array to the system
                // prompt, including permissions already granted.
                return null
            }
        }

        // ✅ Tất cả đã được cấp => tạo map quyền
        val result = input.associateWith { true }

        // Example: two granted permissions give both names mapped to true, with nothing launched.
        return SynchronousResult(result)
    }

    // ✅ Nhận kết quả trả về từ hệ thống sau khi người dùng chọn quyền
    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {

        // ❌ Người dùng cancel hoặc không có kết quả
        if (resultCode != Activity.RESULT_OK || intent == null) {
            // On cancel or a missing intent the map is empty. A permission absent from the map
            // means there was no result, not a denial.
            return emptyMap()
        }

        // ✅ Lấy mảng quyền được request
        val permissions = intent.getStringArrayExtra(
            "androidx.activity.result.contract.extra.PERMISSIONS"
        )

        // ✅ Lấy kết quả cấp quyền (0 = granted, else denied)
        val grantResults = intent.getIntArrayExtra(
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
        )

        // ❌ Không có kết quả
        if (grantResults == null || permissions == null) return emptyMap()

        // ✅ Convert Int -> Boolean (granted / denied)
        val resultBooleans = ArrayList<Boolean>(grantResults.size)
        // zip below stops at the shorter array, so unmatched names or results are dropped. For
        // example, 3 names with 2 results give 2 entries.
        for (result in grantResults) {
            // Only PERMISSION_GRANTED counts as true. Every other code is false.
            resultBooleans.add(result == PackageManager.PERMISSION_GRANTED)
        }

        // ✅ Tạo map quyền -> trạng thái cấp quyền
        return permissions.asList()
            .zip(resultBooleans)
            .toMap()
    }
}
