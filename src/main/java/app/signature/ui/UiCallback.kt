package app.signature.ui

/** The popup hooks' default step, which stands as [app.textedit.LoaderRegistry]. */
typealias UiCallback<T> = app.textedit.LoaderRegistry<T>
