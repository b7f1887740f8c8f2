package app.reader.tasks

import app.animation.AnimationController
import app.base2.BaseAppActivity

/**
 * The screen a save prompt works for: the prompt checks that screen's free storage before the
 * save and shows the storage sheet on it when space runs short.
 */
interface ReaderEntry {
    val activity: BaseAppActivity

    /** Starts the save once the prompt has shown its progress. */
    val controller: AnimationController
}
