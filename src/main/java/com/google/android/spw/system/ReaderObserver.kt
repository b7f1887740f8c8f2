package com.google.android.spw.system

/** The role of a helper that the document readers hand their values to; it adds no members. */
interface ReaderObserver
