// A stand-in for obfuscated internals of Play asset delivery (package Y6 in the app's build),
// because they exist in no served library and no Play Store is reached here: packs are plain
// folders on the device, and pack sessions are kept in memory.
package Y6

import Z6.k_2
import java.io.File
import java.util.concurrent.Executor

/** Packs stored under [dir], one folder each, holding one folder per app version they were written for. */
open class G_2(private val dir: File, versionCode: Int) {
    /** The running app's version code. */
    class Version(private val code: Int) {
        fun a(): Int = code
    }

    @JvmField val b = Version(versionCode)

    /** The pack folders. */
    fun f(): List<File> = dir.listFiles()?.filter { it.isDirectory } ?: emptyList()

    companion object {
        /** The highest version folder inside [pack], or -1 when it has none. */
        @JvmStatic
        fun b(pack: File, numericOnly: Boolean): Int =
            pack.listFiles()?.mapNotNull { if (numericOnly) it.name.toIntOrNull() else it.name.filter(Char::isDigit).toIntOrNull() }
                ?.maxOrNull() ?: -1

        /** Removes [pack] with all it holds. */
        @JvmStatic
        fun h(pack: File) {
            pack.deleteRecursively()
        }
    }
}

/** The storage handed to a pack installer. */
class v0_2(@JvmField val storage: G_2)

/** Thrown when a pack session is asked for that does not exist. */
class Y_2(message: String) : RuntimeException(message)

/** A pack state code (6 is cancelled). */
class g0_2(@JvmField val code: Int)

/** One pack session: its id [a] and its state [c]. */
class i0_2(@JvmField val a: Int, @JvmField val packName: String) {
    class State(@JvmField var d: Int)

    @JvmField val c = State(0)
}

/** A step run for its result. */
interface k0_2 {
    fun a(): Any?
}

/** Keeps the pack sessions; [b] runs a step on them under one lock. */
open class l0_2(@JvmField val f: k_2) {
    /** The packs known to be installed. */
    class Packs {
        val names: MutableSet<String> = HashSet()
        fun b(packName: String) {
            names.remove(packName)
        }
    }

    @JvmField val sessions: MutableMap<String, i0_2> = HashMap()
    @JvmField val b = Packs()

    @Synchronized
    fun b(step: k0_2): Any? = step.a()

    /** Marks [session] cancelled; an unknown session throws [Y_2]. */
    @Synchronized
    fun cancel(session: i0_2) {
        if (sessions[session.packName] !== session) throw Y_2("Session ${session.a} does not exist")
        session.c.d = 6
    }

    /** Writes the asset delivery's log lines. */
    class Log {
        fun d(format: String, vararg args: Any?) {
            android.util.Log.d("AssetPacks", String.format(format, *args))
        }
    }

    companion object {
        @JvmField val g = Log()

        /** A manager running its steps on the calling thread. */
        @JvmStatic
        fun direct(): l0_2 = l0_2(object : k_2 {
            override fun a(): Any = Executor { it.run() }
        })
    }
}
