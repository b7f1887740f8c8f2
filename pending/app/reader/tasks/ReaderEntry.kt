package app.reader.tasks

import app.base2.BaseAppActivity

/**
 * The screen a save prompt works for: the prompt checks that screen's free storage before the
 * save and shows the storage sheet on it when space runs short.
 */
interface ReaderEntry {
    val activity: BaseAppActivity
}
