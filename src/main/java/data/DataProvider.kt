package data

/** The app's change flags (documents moved, lists to reload) under the name the move screens use. */
typealias DataProvider = app.ai.AppConfig
