package app.fragment

/** The page listener of the share preview when it shows several documents; see [CropCounter]. */
typealias PageViewFactory = CropCounter
