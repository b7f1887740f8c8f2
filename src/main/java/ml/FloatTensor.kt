package ml

/**
 * A block of float weights with its [shape]; [data] holds the values in row-major order.
 */
class FloatTensor(@JvmField val shape: IntArray) {
    @JvmField
    val data = FloatArray(shape.fold(1) { size, dim -> size * dim })
}
