package app.wps.preview

/** The document screen's side of the edit popup, handed to the popup controller that serves it. */
interface WpsPresenterFactory
