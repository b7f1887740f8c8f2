package app.functions

import app.math.SampleReader

/** A function of a row of sample values (such as exp or sin of the first), read as a [SampleReader]. */
interface ValueFunction : SampleReader
