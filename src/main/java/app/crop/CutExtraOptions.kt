/*
 * Extra crop-screen flags, all false by default, with a hand-built JSON form.
 */
package app.crop

data class CutExtraOptions(
    val isNotFromCameraRestore: Boolean = false,
    val isSkipCropIdCard: Boolean = false,
    val isExperienceDemo: Boolean = false,
    val isDocSingleMode: Boolean = false,
) {
    fun toJson(): String {
        // Each Boolean prints as a bare true or false, so the output needs no escaping.
        return """{"isNotFromCameraRestore":$isNotFromCameraRestore,"isSkipCropIdCard":$isSkipCropIdCard,"isExperienceDemo":$isExperienceDemo,"isDocSingleMode":$isDocSingleMode}"""
    }
}
