package app.base2

/** The input sheet base under the name the rename dialogs use: BaseBottomSheetDialog. */
typealias BaseInputDialog = BaseBottomSheetDialog
