package drawing

import android.graphics.Path

/** The path of a shape's outline. */
class OutlinePath : Path()
