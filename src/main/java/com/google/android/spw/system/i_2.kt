package com.google.android.spw.system

/**
 * The control of an open document under the name the office views' helpers use: the same reader
 * host that every reader and view is handed (Word.getControl() gives it).
 */
typealias i_2 = ReaderControl
