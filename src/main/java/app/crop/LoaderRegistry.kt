package app.crop

/**
 * The crop sheet's dismiss listener under the name [CropOptionsDialog] uses: the package's shared
 * dismiss listener, whose kind 0 (MODE_NAMED) has no step of its own on dismiss.
 */
typealias LoaderRegistry = DialogDismissListener
