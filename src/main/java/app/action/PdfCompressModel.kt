package app.action

/**
 * Identity rests only on originPath, so two models for the same file are equal whatever their
 * sizes, password or states.
 */
class PdfCompressModel(
    val originPath: String,               // Path of the original PDF file
    var compressPath: String? = "",       // Path of compressed PDF file
    var pwd: String = "",                 // Password (if PDF is encrypted)
    var pageCount: Int = 0,               // Total number of pages
    var originFileSize: Long = 0L,        // Size of the original PDF file (in bytes)
    var compressFileSize: Long = 0L,      // Size of the compressed PDF file (in bytes)
    var reduceFileSize: Long = 0L,        // Amount of size reduced
    var compressState: Int = 0,           // State of compression process
    var dataStatus: Int = 0               // Status of PDF data
) {

    // Equality check → used if we compare two PdfCompressModels
    override fun equals(other: Any?): Boolean {
        if (this === other) return true              // Same object in memory
        if (javaClass != other?.javaClass) return false // Different type → not equal
        // The mutable fields are ignored, so changing them never alters equality.
        return originPath == (other as PdfCompressModel).originPath // Compare origin paths
    }

    // Used for sets/maps → PdfCompressModel objects with the same path will have same hash
    override fun hashCode(): Int {
        // Since originPath is a val, the hash stays stable while the model sits in a set or map.
        return originPath.hashCode()
    }

    // Prints human-readable info about this object
    override fun toString(): String {
        // Show compression info only for compress states 1 and 2
        return if (1 == compressState ||
            2 == compressState
        ) {
            "PDFCompressModel(" +
                    "originPath='$originPath', " +
                    "compressPath='$compressPath', " +
                    "pwd='$pwd', " +
                    "pageCount=$pageCount, " +
                    "originFileSize=${CompressResultHelper.formatFileSize(originFileSize)}, " +
                    "compressFileSize=${CompressResultHelper.formatFileSize(compressFileSize)}, " +
                    "reduceFileSize=${CompressResultHelper.formatFileSize(reduceFileSize)}, " + // formatted
                    "compressState=$compressState, " +
                    "dataStatus=$dataStatus" +
                    ")"
        } else {
            "PDFCompressModel(" +
                    "originPath='$originPath', " +
                    "pwd='$pwd', " +
                    "pageCount=$pageCount, " +
                    "originFileSize=${CompressResultHelper.formatFileSize(originFileSize)}, " + // formatted
                    "compressState=$compressState, " +
                    "dataStatus=$dataStatus" +
                    ")"
        }
    }
}
