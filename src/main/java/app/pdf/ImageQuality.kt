package app.pdf

/**
 * Quality of the pictures in a built or shared PDF: the one quality enum of the app
 * ([app.image.ImageQuality]) under the name the PDF code uses.
 */
typealias ImageQuality = app.image.ImageQuality
