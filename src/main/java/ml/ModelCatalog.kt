package ml

import java.io.File

/**
 * The models the app knows of, one [Entry] per use case and version.
 */
object ModelCatalog {
    /** One model: its use case, version and the address of its rule file, once loaded its rules. */
    class Entry(@JvmField val useCase: String, @JvmField val versionId: Int, @JvmField val ruleUrl: String?) {
        @JvmField
        var model: WeightModel? = null

        @JvmField
        var ruleFile: File? = null
    }
}
