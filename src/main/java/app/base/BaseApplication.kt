/*
 * Abstract Android Application subclass that declares no members; other application classes can
 * extend it.
 */
package app.base

import android.app.Application

abstract class BaseApplication : Application()
