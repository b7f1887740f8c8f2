package app.base2

/** The plain bottom sheet base under the name the share dialog uses. */
typealias BaseAppBottomSheetDialog2 = BaseAppBottomSheetNotExpandDialog
