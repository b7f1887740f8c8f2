/*
 * Declares the debug menu's entries as one enum and a one-method listener that receives the chosen
 * entry. The object holds no state of its own, only these two nested types.
 */
package settingkit

/**
 * The settings screen's debug menu: the entries it offers, in the order the screen handles them,
 * and the listener that hears which one was picked.
 */
object DebugDialog {
    /**
     * There are thirty-nine entries. Declaration order fixes each entry's ordinal and the order
     * values() returns, so inserting or moving one shifts every entry after it.
     */
    enum class DebugType {
        AD_CONSOLE,
        SHOW_RATE_DIALOG,
        RE_OPEN_SHOW_ONCE_VIEW,
        SHOW_ONCE_GUIDE,
        LOCK_FILE_NOT_EXIST,
        AB_TEST,
        GUIDE_AGAIN,
        CANCEL_ALL_TASK,
        UNSUPPORTED_FILE,
        FAILED_OCR_TIP,
        NUMBER_OF_ADDITIONALY_DEBUG_1,
        NUMBER_OF_ADDITIONALY_DEBUG_2,
        PDF_PRIVACY_ENCRYPT_GUIDE,
        PDF_PRIVACY_DECRYPT_GUIDE,
        EDIT_PASSWORD_DIALOG,
        ENTER_PASSWORD_DIALOG,
        DEBUG_GP_PAY,
        RESTORE_DIALOG,
        SELECT_LANGUAGE,
        RE_APP_OPEN_AD,
        UN_COLLECT_EXCEPTION_ACTIVITY,
        NONE_DATA_POP,
        SHOW_7DAPP_RUN_FOR,
        SHOW_RATE_US_AFTER_REVIEWED,
        SHOW_ENCRYPT_AF,
        SHOW_PWD_INPUT_AF,
        SHOW_TIP_UNSELECT_LIMIT_IMAGES,
        SHOW_PWD_BUT_FAILED_TO_DECRYPT,
        SHOW_PWD_ENCRYPT_SUCCESS_DIALOG,
        SHOW_DECRYPT_SUCCESS_DIALOG,
        SHOW_SAVE_IMG_FAILED_TOAST,
        SHARE_MORE_THAN_20_IMG_TOAST,
        ALL_READER_RESULT_RATE_US,
        ALL_READER1_RESULT_VERTICAL_PAGE,
        ALL_READER1_RESULT_HORIZONTAL_PAGE,
        ALL_READER2_RESULT_VERTICAL_PAGE,
        FIND_HIGH_VERSION,
        UPDATE_FROM_GPT_GP,
        CLEAR_REMOTE_CACHE
    }

    /**
     * This is a plain interface, not a fun interface, so Kotlin callers implement it with an
     * object expression rather than a lambda.
     */
    interface DebugTypeListener {
        fun onDebugTypeSelected(type: DebugType)
    }
}
