/*
 * Evaluates a small set of numeric functions chosen by an integer type code, and its companion
 * gathers standalone helpers used across the app. The hash-table helpers work as a group.
 * createHashTable picks the narrowest array for a power-of-two capacity, readArrayValue and
 * writeArrayValue treat all three array kinds as unsigned ints, and findEntry walks and unlinks
 * chains through them with mergeBits. startFileObservers does something only for whichever of
 * mediaObserver and sizeTracker is non-null, and sets each up at most once. trackAdRevenue keeps
 * running revenue totals in preferences and reports them through logAnalyticsEvent once they reach
 * a threshold.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.facebook.Profile
import com.google.android.gms.internal.mlkit_vision_text_common.zzpe
import com.google.android.gms.internal.mlkit_vision_text_common.zzu
import com.google.common.base.Objects
import com.google.common.collect.Sets
import com.google.firebase.analytics.FirebaseAnalytics
import debug.DebugLog
import app.filewatch.FileObserverHub
import app.filewatch.MediaContentObserver
import app.filewatch.ObserverDirModel
import app.filewatch.WatchSession
import listeners.MultiTaskListener
import java.io.File
import java.util.Collections
import java.util.Currency
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlinx.coroutines.Job
import app.bridge2.ErrorLogger
import files.media.MediaFileModel
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.PDFApplication
import app.compat.PermissionUtils
import prefs.TaiChiPrefs
import app.init.AppInitializer
import app.media.DispatchHandler
import ui.SystemUiUtils

/**
 * The type code picks both the accepted argument count and the formula. Codes 20 to 24 have names
 * in toString, and any other code behaves like 24 in evaluate and acceptsArgCount.
 */
open class MathFunction(val type: Int): app.calc.MathFunction, zzu {

    /**
     * evaluate indexes args directly, so the count accepted here is what keeps its reads in range:
     * avg (21) takes any positive count, mod (23) exactly two, and the rest exactly one.
     */
    override fun acceptsArgCount(count: Int) = when(type) {
        20 -> count == 1
        21 -> count > 0
        22 -> count == 1
        23 -> count == 2
        else -> count == 1
    }
    /**
     * Only the first argCount slots of args are read, and slots past that are ignored. For 23,
     * Kotlin's % keeps the sign of the dividend, so mod(-7, 3) gives -1.0. The default branch
     * computes (e^x − e^−x)/2, so x = 1 gives about 1.1752.
     */
    override fun evaluate(args: DoubleArray, argCount: Int) = when(type) {
        20 -> Math.abs(args[0])
        21 -> {
            var d = 0.0
            for (i in 0 until argCount) {
                d += args[i]
            }
            // A count of zero would give 0/0 = NaN, which acceptsArgCount rules out by requiring
            // count > 0.
            d/argCount
        }
        22 -> {
            var d = 1.0
            // The argument is truncated toward zero, so fact(4.7) multiplies 4·3·2 to give 24.0.
            // Any n of 1 or less, including negatives, leaves the product at 1.0.
            var n = args[0].toInt()
            while(n > 1) { d *= n.toDouble(); n--; }
            d
        }
        23 -> args[0] % args[1]
        else -> (Math.pow(2.718281828459045, args[0]) - Math.pow(2.718281828459045, -args[0]))/2.0
    }

    /**
     * Codes outside 20–24 fall back to the default Object text, even though evaluate still
     * computes them.
     */
    override fun toString() = when(type) {
        20 -> "abs(x)"
        21 -> "avg(x1, x2, ..., xn)"
        22 -> "fact(n)"
        23 -> "mod(x, y)"
        24 -> "sinh(x)"
        else -> super.toString()
    }


    companion object {
        /**
         * 将一个点投影到一条线上，也就是求两个点的连线上最近点的坐标
         * lineStart、lineEnd为线段两个端点的坐标
         * point为要投影的点的坐标
         * ret存储投影点坐标，ret[size]存储此种情况的t
         * size为维度数量
         * 返回point到投影点距离的平方
         */
        fun projectDistance(
            lineStart: DoubleArray,
            lineEnd: DoubleArray,
            point: DoubleArray,
            ret: DoubleArray,
            size: Int
        ): Double {
            // dot collects the squared distance at the end, and ret is used as scratch space
            // before it receives the result.
            var dot = 0.0
            for (i in 0 until size) {
                // ret first holds the direction vector lineEnd − lineStart, so it needs size + 1
                // slots: size for the point and one more for t.
                ret[i] = lineEnd[i] - lineStart[i]
            }
            var len = 0.0
            for (i in 0 until size) {
                val n = ret[i]
                len += n * n
            }
            var t = 0.0
            // A zero-length segment leaves t at 0 and skips the division, so the projection
            // collapses onto lineStart.
            if (len != 0.0) {
                for (i in 0 until size) {
                    t = DispatchHandler.mapValue(point[i], lineStart[i], ret[i], t)
                }
                // Dividing by the squared length len turns the accumulated value into the
                // parameter t along the segment.
                t /= len
            }
            // Clamping keeps the result on the segment rather than on the infinite line. A t of
            // 1.5 becomes 1, which places the projection at lineEnd.
            if (t < 0.0) {
                t = 0.0
            } else if (t > 1.0) {
                t = 1.0
            }
            // This overwrites the direction vector in ret with lineStart + t·direction, which is
            // the projected point.
            for (i in 0 until size) {
                ret[i] = lineStart[i] + t * ret[i]
            }
            ret[size] = t

            // No square root is taken. A point at (3,4) against a projection at (0,0) returns 25.
            for (i in 0 until size) {
                val diff = point[i] - ret[i]
                dot += diff * diff
            }
            return dot
        }


        // 按容量选择byte/short/int数组作为哈希表，容量必须是2的幂
        fun createHashTable(fListSize: Int): Any {
            // highestOneBit equals the value only for powers of two. 6 has highest bit 4 and is
            // rejected, while 8 passes.
            if (fListSize < 2 || fListSize > 1073741824 || Integer.highestOneBit(fListSize) != fListSize) {
                throw IllegalArgumentException(
                    "must be power of 2 between 2^1 and 2^30: $fListSize"
                )
            }
            // Slots are read back unsigned, so a byte slot holds 0–255. For example, 512 slots get
            // a ShortArray and 131072 get an IntArray.
            return if (fListSize <= 256) {
                ByteArray(fListSize)
            } else if (fListSize <= 65536) {
                ShortArray(fListSize)
            } else {
                IntArray(fListSize)
            }
        }

        // 从哈希表中移除与key（及value）匹配的条目，返回其下标，没有找到返回-1
        // 哈希表里存的是下标+1，0表示空
        fun findEntry(
            o: Any?,
            o1: Any?,
            mask: Int,
            hashtable: Any,
            indices: IntArray,
            fSettingsKey: Array<Any?>,
            fSettingsValues: Array<Any?>?
        ): Int {
            // The low bits (hash and mask) choose the bucket. The bits above mask are kept in each
            // indices entry so that unequal keys can be skipped before equals is called.
            var hash = Ra.b.u(o)
            val slot = hash and mask
            // Table slots and chain links store index + 1, so 0 marks an empty bucket or the end
            // of a chain. The decrement at the top of the loop turns the stored value back into an
            // array index.
            var index = readArrayValue(slot, hashtable)
            if (index == 0) {
                return -1
            } else {
                // stack selects the upper hash bits that each indices entry stores beside its
                // link. With mask 0x0F, an entry of 0x35 holds upper bits 0x30 and link 5, which
                // means next index 4.
                val stack = mask.inv()
                hash = hash and stack
                var nextIndex = -1
                while (true) {
                    --index
                    val entry = indices[index]
                    // A match needs equal upper hash bits and an equal key. The value must also be
                    // equal only when a value array is given, so passing null matches on the key
                    // alone.
                    if (entry and stack == hash && Objects.equal(o, fSettingsKey[index])
                        && (fSettingsValues == null || Objects.equal(o1, fSettingsValues[index]))
                    ) {
                        val next = entry and mask
                        // Unlinking the head rewrites the bucket slot. Unlinking a later entry
                        // patches only the link bits of its predecessor and keeps that
                        // predecessor's hash bits.
                        if (nextIndex == -1) {
                            writeArrayValue(slot, next, hashtable)
                        } else {
                            indices[nextIndex] = mergeBits(indices[nextIndex], next, mask)
                        }

                        // Only the chain is changed; the key and value arrays at the returned
                        // index are left as they are.
                        return index
                    }

                    val next = entry and mask
                    // A zero link ends the chain without a match.
                    if (next == 0) {
                        return -1
                    }
                    nextIndex = index
                    index = next
                }
            }
        }

        /**
         * The result takes the bits of offset outside mask b and the bits of a inside it, so
         * mergeBits(0xF0, 0x05, 0x0F) gives 0xF5.
         */
        fun mergeBits(offset: Int, a: Int, b: Int): Int {
            return (offset and b.inv()) or (a and b)
        }

        fun readArrayValue(index: Int, hashTable: Any): Int {
            // Any array other than a byte or short array must be an IntArray, or the cast throws
            // ClassCastException.
            return when (hashTable) {
                is ByteArray -> {
                    // Masking undoes sign extension, so a stored byte of 0xFF reads as 255 rather
                    // than −1.
                    hashTable[index].toInt() and 255
                }
                is ShortArray -> {
                    // For shorts, a stored 0xFFFF reads as 65535.
                    hashTable[index].toInt() and '\uffff'.code
                }
                else -> {
                    (hashTable as IntArray)[index]
                }
            }
        }

        fun writeArrayValue(index: Int, value: Int, arr: Any) {
            when (arr) {
                is ByteArray -> {
                    // toByte keeps the low 8 bits, so 255 is stored as 0xFF and readArrayValue
                    // reads it back as 255.
                    arr[index] = value.toByte()
                }
                is ShortArray -> {
                    arr[index] = value.toShort()
                }
                else -> {
                    (arr as IntArray)[index] = value
                }
            }
        }

        /**
         * Both start null, and startFileObservers skips whichever one is still null.
         */
        var sizeTracker: FileObserverHub? = null
        var mediaObserver: WatchSession? = null
        /**
         * mid is compared with MediaFileModel.Factory.detectFileType only when more than 8000
         * directories must be ranked.
         */
        fun startFileObservers(mid: Int, context: Context) {
            //二者只需要有授权就可以监听
            mediaObserver?.let { watcher ->
                if (PermissionUtils.hasStoragePermission(context) && watcher.observer == null) {
                    try {
                        // The thread must be started before its looper is read. The Handler built
                        // on that looper makes MediaContentObserver callbacks run on this thread
                        // rather than the main one.
                        watcher.thread = HandlerThread("file_observer")
                        watcher.thread?.start()

                        watcher.thread?.run {
                            // Creates a handler attached to the HandlerThread's Looper
                            watcher.observer = MediaContentObserver(
                                watcher, Handler(this.looper)
                            )

                            // The observer is registered on the external files collection with
                            // notifyForDescendants set to true, so changes below that URI are
                            // reported too.
                            context.applicationContext.contentResolver.registerContentObserver(
                                MediaStore.Files.getContentUri("external"),
                                true,
                                watcher.observer!!
                            )
                        }
                    } catch (e: Exception) {
                        // A failure in thread start or registration is logged, and the sizeTracker
                        // part still runs.
                        ErrorLogger.logError("fcobhsf", e)
                    }
                }
            }

            sizeTracker?.let {
                // A non-null watcher marks this tracker as started, so the directory scan runs
                // only once.
                if (PermissionUtils.hasStoragePermission(context) && it.watcher == null) {
                    val path = Environment.getExternalStorageDirectory().path
                    // A missing or empty storage path leaves allDir empty, and the tracker is then
                    // built with no directories.
                    val root = if (!path.isNullOrEmpty()) File(path) else null
                    val allDir = arrayListOf<File>()
                    if (root != null && root.exists() && root.isDirectory) {
                        FileObserverHub.collectDirectories(allDir, root)
                    }
                    // Above 8000 directories, each directory is scored by how many entries
                    // directly inside it have type mid.
                    if (allDir.size > 8000) {
                        val modelList = arrayListOf<ObserverDirModel>()
                        for (dir in allDir) {
                            val model = ObserverDirModel(dir)
                            val ten = dir.listFiles()
                            if (ten != null) {
                                for (tem in ten) {
                                    if (tem != null && MediaFileModel.Factory.detectFileType(tem) == mid) {
                                        model.canOpenFileCount = model.canOpenFileCount + 1
                                    }
                                }
                            }
                            modelList.add(model)
                        }
                        // 目录超过8000个时，按统计的文件数量排序，只监听前8000个
                        if (modelList.size > 1) Collections.sort(modelList)
                        val watchDirs = ArrayList<File>(8000)
                        for (i in 0 until 8000) {
                            if (i < modelList.size) {
                                val dir = modelList[i].file
                                if (dir != null) {
                                    watchDirs.add(dir)
                                }
                            }
                        }
                        it.watcher = MultiTaskListener(watchDirs, it)
                    } else {
                        it.watcher = MultiTaskListener(allDir, it)
                    }
                    // This prints the count of all directories found, not the count watched, which
                    // is capped at 8000.
                    DebugLog.print("watching file size = ${allDir.size}")
                    val group = it.watcher
                    if (group != null) {
                        try {
                            // Iterating a copy keeps the loop from failing if group.payload
                            // changes while startWatching runs.
                            val iterator = ArrayList(group.payload as ArrayList<FileObserver>).iterator()
                            while (iterator.hasNext()) {
                                iterator.next().startWatching()
                            }
                        } catch (e: Exception) {
                            ErrorLogger.logError("fohadsrg", e)
                        }
                    }
                }
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun resumeDispatched(task: cc.j_2<*>, delegate: Continuation<Any?>, undispatched: Boolean) {
            // The result is a failure when task.g(state) returns a non-null exception, and
            // otherwise a success carrying task.h(state).
            val state = cc.j_2.g.get(task)
            val exception = task.g(state)
            val result = if (exception != null) Result.failure<Any?>(exception) else Result.success<Any?>(task.h(state))
            // Without undispatched, the delegate is resumed as it is. Otherwise the inner
            // continuation is resumed directly, with the context updated around the call.
            if (!undispatched) {
                delegate.resumeWith(result)
                return
            }
            val dispatched = delegate as hc.i_2<Any?>
            val continuation = dispatched.e
            val coroutineContext = continuation.context
            val countOrElement = dispatched.g
            // hc.z_2.b is called with the context and dispatched.g before resuming, and its return
            // value is what hc.z_2.a receives afterwards.
            val oldValue = hc.z_2.b(coroutineContext, countOrElement)
            val undispatchedCompletion = if (oldValue !== hc.z_2.a_5) cc.x_2.b(continuation, coroutineContext, oldValue) else null
            try {
                continuation.resumeWith(result)
            } finally {
                // The finally block runs hc.z_2.a even if resumeWith throws. It is skipped only
                // when cc.x_2.b produced a completion whose h0() returns false.
                if (undispatchedCompletion == null || undispatchedCompletion.h0()) {
                    hc.z_2.a(coroutineContext, oldValue)
                }
            }
        }

        fun logAnalyticsEvent(
            context: Context,
            param: Bundle,
            eventName: String
        ) {
            // Every event goes to Firebase, and the logcat copy appears only when
            // AppInitializer.testAdsEnabled is set.
            FirebaseAnalytics.getInstance(context).logEvent(eventName, param)
            if (AppInitializer.testAdsEnabled) Log.e(
                "TaiChi",
                "sendEvent--$eventName | $param"
            )
        }

        fun setViewLifecycleOwner(view: View, owner: LifecycleOwner) {
            // The owner is stored as a view tag under a fixed resource id key, so reading it back
            // needs that same key.
            view.setTag(2131364218, owner)
        }

        /**
         * True when the user's ad-supported period is over because the user has paid: ad configs
         * are then left empty. Answers through RemoteConfig.isPremium (IapRepo), so an unpaid user
         * is never counted as expired.
         */
        fun isExpired(context: Context): Boolean =
            zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig.isPremium(context)

        /** A lazy value made on first use, with the default (synchronized) mode. */
        fun <T> lazyDefault(initializer: () -> T): Lazy<T> = lazy(initializer)

        /** The file's kind as the analytics events name it (filetype.getFileTypeName). */
        fun getFileTypeName(file: MediaFileModel): String = filetype.getFileTypeName(file)

        /**
         * The returned set is immutable, so add or remove throws UnsupportedOperationException.
         */
        fun <T> singletonSet(element: T): Set<T> {
            return Collections.singleton(element)
        }

        // 仅转换ASCII大写字母
        fun asciiToLowerCase(s: String): String {
            // The outer loop only scans. A copy is made at the first uppercase letter, and the
            // inner loop converts from there to the end. If none is found, the same String
            // instance is returned: "abc" comes back unchanged, and "abC" becomes "abc".
            val length = s.length
            var i = 0
            while (i < length) {
                if (s[i] in 'A'..'Z') {
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (c in 'A'..'Z') {
                            // Flipping bit 0x20 maps 'A' (0x41) to 'a' (0x61). Only A–Z reach this
                            // line, so letters such as 'Ä' are left alone.
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }

        // 仅转换ASCII小写字母
        fun asciiToUpperCase(s: String): String {
            val length = s.length
            var i = 0
            while (i < length) {
                // This mirrors asciiToLowerCase: "abc" becomes "ABC", and "ABC" returns the same
                // instance.
                if (s[i] in 'a'..'z') {
                    val chars = s.toCharArray()
                    while (i < length) {
                        val c = chars[i]
                        if (c in 'a'..'z') {
                            chars[i] = (c.code xor 0x20).toChar()
                        }
                        i++
                    }
                    return String(chars)
                }
                i++
            }
            return s
        }

        fun checkNotNullFromProvides(value: Any?) {
            if (value == null) {
                throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
        }

        fun logTask(task: Bc.a_2, queue: Bc.d_2, message: String) {
            // The message is left-aligned and padded to 22 characters so the task field lines up;
            // longer messages are not cut.
            Bc.e_2.i.fine(queue.f + " " + String.format("%-22s", message) + ": " + task.c)
        }

        fun trackAdRevenue(context: Context, bundle: Bundle) {
            // The incoming "value" is narrowed to Float. The same amount is added to two separate
            // running totals, "taichiTroasCachePro" and "taichiTroasCache".
            val aflMoneyPro = bundle.getDouble("value").toFloat()
            val cacheProAll =
                TaiChiPrefs.getPreferences(context)
                    .getFloat("taichiTroasCachePro", 0f)//之前保存的tROAS
            val allTroasPro =
                cacheProAll + aflMoneyPro//叠加此次的 tROAS
            if (AppInitializer.testAdsEnabled) Log.e(
                "TaiChi",
                "PRO TaiChiHelper  last=$cacheProAll curr=$aflMoneyPro total=$allTroasPro"
            )
            // The pro flag is read from preferences once and kept in TaiChiPrefs.proEnabled, so
            // later calls skip the lookup.
            val proEnabled = TaiChiPrefs.proEnabled
                ?: TaiChiPrefs.getPreferences(
                    context
                ).getBoolean("taichi_pro_enable", false)
                    .also { TaiChiPrefs.proEnabled = it }
            // A total is sent only when it reaches 0.01 and pro is enabled. For example, a cached
            // 0.004 plus 0.003 is saved as 0.007. A later 0.005 brings it to 0.012, which is sent,
            // and the cache is reset to 0.
            if (proEnabled && allTroasPro >= 0.01) {
                if (TaiChiPrefs.editor == null) {
                    TaiChiPrefs.editor = TaiChiPrefs.getPreferences(
                        context
                    ).edit()
                }
                // The shared editor is created on first use and then reused. apply updates memory
                // at once and writes to disk in the background.
                TaiChiPrefs.editor!!.putFloat("taichiTroasCachePro", 0f)
                    .apply()
                val eventValues = Bundle()
                eventValues.putDouble("value", allTroasPro.toDouble())
                eventValues.putString("currency", "USD")
                logAnalyticsEvent(
                    context,
                    eventValues,
                    "Total_Ads_Revenue_001_Pro"
                )//执行发送事件
                if (AppInitializer.testAdsEnabled) Log.e(
                    "TaiChi",
                    "PRO send Total_Ads_Revenue_001_Pro = $allTroasPro"
                )
            } else {//统计到本地
                if (TaiChiPrefs.editor == null) {
                    TaiChiPrefs.editor = TaiChiPrefs.getPreferences(
                        context
                    ).edit()
                }
                TaiChiPrefs.editor!!.putFloat(
                    "taichiTroasCachePro",
                    allTroasPro
                ).apply()
            }
            // The second total works the same way, but without the pro flag check.
            val aflMoney = bundle.getDouble("value").toFloat()
            val cache =
                TaiChiPrefs.getPreferences(context)
                    .getFloat("taichiTroasCache", 0f)//之前保存的tROAS
            val all = cache + aflMoney//叠加此次的 tROAS
            if (AppInitializer.testAdsEnabled) Log.e(
                "TaiChi",
                "TaiChiHelper admobStatistic last=$cache curr=$aflMoney all=$all"
            )
            if (all >= 0.01) {
                val totalRevenue = all.toDouble()
                val params = Bundle()
                params.putDouble("value", totalRevenue)
                params.putString("currency", "USD")
                logAnalyticsEvent(context, params, "Total_Ads_Revenue_001")//执行发送事件
                //FB
                try {
                    // Throwables from the inner calls go to n5.a_2.a, and Exceptions from this
                    // outer block are printed. In either case the cache reset below still runs.
                    val facebookLogger = com.facebook.appevents.k_2(context, null)
                    val assumedRevenue = totalRevenue.toBigDecimal()
                    //货币种类是个常量 代表USD
                    val currency = Currency.getInstance("USD")
                    // 上报前先检查SDK的崩溃保护状态
                    if (!n5.a_2.b(facebookLogger)) {
                        try {
                            if (!n5.a_2.b(facebookLogger) && !n5.a_2.b(com.facebook.appevents.k_2::class.java)) {
                                try {
                                    facebookLogger.i(
                                        assumedRevenue,
                                        currency,
                                        null,
                                        false,
                                        null
                                    )
                                } catch (t: Throwable) {
                                    n5.a_2.a(t, com.facebook.appevents.k_2::class.java)
                                }
                            }
                        } catch (t: Throwable) {
                            n5.a_2.a(t, facebookLogger)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (TaiChiPrefs.editor == null) {
                    TaiChiPrefs.editor = TaiChiPrefs.getPreferences(
                        context
                    ).edit()
                }
                // The reset after sending keeps the same revenue from being added into the next
                // report.
                TaiChiPrefs.editor!!.putFloat("taichiTroasCache", 0f).apply()
            } else {//统计到本地
                if (TaiChiPrefs.editor == null) {
                    TaiChiPrefs.editor = TaiChiPrefs.getPreferences(context).edit()
                }
                TaiChiPrefs.editor!!.putFloat("taichiTroasCache", all)
                    .apply()
            }
        }

        /**
         * A given transform is used first. Otherwise a CharSequence or null is appended directly
         * (StringBuilder writes null as "null"), a Char is appended as one character, and anything
         * else goes through toString.
         */
        fun <T> appendValue(builder1: StringBuilder, elem: T, function: ((T) -> CharSequence)?) {
            val builder = builder1 as Appendable
            if (function != null) builder.append(function(elem)) else {
                if (elem is CharSequence?) {
                    builder.append(elem)
                } else if (elem is Char) {
                    builder.append(elem)
                } else {
                    builder.append(elem.toString())
                }
            }
        }

        fun isPairWithAnySet(flags: W6.a_2): Boolean {
            // a(0) is evaluated only when a(1) is false.
            return flags.b == 2 && (flags.a(1) || flags.a(0))
        }

        fun cancelContext(context: CoroutineContext, cause: CancellationException?) {
            // If the context has no Job, nothing happens.
            context[Job]?.cancel(cause)
        }

        fun checkInput(message: String?, condition: Boolean) {
            if (!condition) {
                // A false condition raises media3's ParserException for a malformed container,
                // with no cause attached.
                throw androidx.media3.common.ParserException.createForMalformedContainer(message, null)
            }
        }

        fun checkNotNullWithMessage(value: Any?, message: String?) {
            // Unlike checkNotNullFromProvides, the caller supplies the message.
            if (value == null) {
                throw NullPointerException(message)
            }
        }

        // 资源中配置的时间（单位为10秒）是否还没到
        fun isBeforeConfiguredTime(context: Context): Boolean {
            val time = try {
                // Multiplying by 10000 turns the resource value into epoch milliseconds. An
                // unreadable resource gives 0, which lies in the past, so the method returns
                // false.
                context.resources.getInteger(2131427333) * 10000L
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
            return time > System.currentTimeMillis()
        }

        @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
        fun ensureActive(context: CoroutineContext) {
            val job = context[Job]
            // A context without a Job does not throw here.
            if (job != null && !job.isActive) {
                throw job.getCancellationException()
            }
        }

        // 仅对ASCII字母忽略大小写比较
        fun asciiEqualsIgnoreCase(s1: String, s2: String): Boolean {
            val length = s1.length
            // The identity check returns before the length check.
            if (s1 === s2) {
                return true
            }
            if (length != s2.length) {
                return false
            }
            for (i in 0 until length) {
                val c1 = s1[i]
                val c2 = s2[i]
                if (c1 != c2) {
                    // OR with 0x20 folds case, and subtracting 97 maps letters to 0–25; anything
                    // else lands at 26 or above, with negative results wrapping to large char
                    // values. 'A' and 'a' both give 0 and match. '[' and '{' both give 26 and
                    // fail, and '@' gives −1, which wraps to 0xFFFF and fails.
                    val alphaIndex = ((c1.code or 0x20) - 97).toChar()
                    if (alphaIndex >= '\u001a' || alphaIndex != ((c2.code or 0x20) - 97).toChar()) {
                        return false
                    }
                }
            }
            return true
        }

        fun formatDuration(nanos: Long): String {
            val string = when {
                // Each branch adds or subtracts half a unit before integer division, which rounds
                // to the nearest unit. Cut-offs sit at 999.5 of the smaller unit, so 999,499 ns
                // gives 999 µs, 999,500 ns gives 1 ms, and −1,500,000 ns gives −2 ms.
                nanos <= -999500000 -> D.a_2.k(StringBuilder(), (nanos - 500000000) / 1000000000, " s ")
                nanos <= -999500 -> D.a_2.k(StringBuilder(), (nanos - 500000) / 1000000, " ms")
                nanos <= 0L -> D.a_2.k(StringBuilder(), (nanos - 500) / 1000, " µs")
                nanos < 999500 -> D.a_2.k(StringBuilder(), (nanos + 500) / 1000, " µs")
                nanos < 999500000 -> D.a_2.k(StringBuilder(), (nanos + 500000) / 1000000, " ms")
                else -> D.a_2.k(StringBuilder(), (nanos + 500000000) / 1000000000, " s ")
            }
            // The text from D.a_2.k is padded on the left to at least six characters. " s "
            // carries a trailing space to match the width of " ms" and " µs".
            return "%6s".format(string)
        }

        // 基本类型换成对应的包装类
        fun javaObjectType(kClass: KClass<*>): Class<*> {
            // The KClass must be a ClassBasedDeclarationContainer, or the cast throws.
            val jClass = (kClass as ClassBasedDeclarationContainer).jClass
            if (!jClass.isPrimitive) {
                return jClass
            }
            // Int::class maps to java.lang.Integer, while String::class is not primitive and is
            // returned as it is.
            return when (jClass.name) {
                "double" -> java.lang.Double::class.java
                "int" -> java.lang.Integer::class.java
                "byte" -> java.lang.Byte::class.java
                "char" -> java.lang.Character::class.java
                "long" -> java.lang.Long::class.java
                "void" -> java.lang.Void::class.java
                "boolean" -> java.lang.Boolean::class.java
                "float" -> java.lang.Float::class.java
                "short" -> java.lang.Short::class.java
                else -> jClass
            }
        }

        fun documentTypeName(file: MediaFileModel): String {
            // Any code other than 2, 3 or 4 is named "pdf".
            return when (file.fileType) {
                2 -> "word"
                3 -> "excel"
                4 -> "ppt"
                else -> "pdf"
            }
        }

        /**
         * The set is presized for the element count, and duplicate arguments collapse, so
         * newHashSetOf(1, 1, 2) has two elements.
         */
        fun <T> newHashSetOf(vararg elements: T): HashSet<T> =
            elements.toCollection(Sets.newHashSetWithExpectedSize(elements.size))

        fun isOneOrTwo(token: Int): Boolean {
            return token == 1 || token == 2
        }

        /**
         * mode sets the locking used on first access, while the overload below uses lazy's
         * synchronized default.
         */
        fun <T> createLazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> =
            lazy(mode, initializer)

        fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

        fun printStackTraceSafely(e: Exception) {
            try {
                // A Throwable raised by printStackTrace itself is caught and printed instead of
                // reaching the caller.
                e.printStackTrace()
            } catch (e1: Throwable) {
                e1.printStackTrace()
            }
        }

    }

    /**
     * These are empty hooks for subclasses to override.
     */
    open fun onPause() {}
    open fun onStart() {}
    open fun onStop() {}

    fun setFullscreenMode(activity: Activity) {
        // Fixed flag and mask values are passed to SystemUiUtils.setFlags for the given activity.
        SystemUiUtils.setFlags(activity, 2052, 3245)
    }

    fun onMeRequestSuccess(json: JSONObject?) {
        val id = json?.optString("id")
        // Without json, nothing else is read: a warning is logged and no profile is built.
        if (json == null || id == null) {
            Log.w("k", "No user ID returned on Me request")
            return
        }
        val link = json.optString("link")
        // With a null fallback, optString returns null for a missing key, so no picture Uri is
        // made in that case.
        val picture = json.optString("profile_picture", null)
        val profile = Profile(
            id,
            json.optString("first_name"),
            json.optString("middle_name"),
            json.optString("last_name"),
            json.optString("name"),
            if (link != null) Uri.parse(link) else null,
            if (picture != null) Uri.parse(picture) else null
        )
        // The new profile is passed to com.facebook.l_2.d.a().a together with true.
        com.facebook.l_2.d.a().a(profile, true)
    }

    fun showToast(context: PDFApplication, msg: String) {
        // The toast uses the short duration and is shown on the calling thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun openDocument(context: V3.a_2?, area: Q4.i_2?, psUtil: N4.d_2?,
                      doc: Int, display: O4.c_2?, upgradeCheck: Q4.b): O4.f_2 {
        // All arguments are forwarded to O4.f_2.a_2.a, with null fixed in the sixth position.
        return O4.f_2.a_2.a(
            context,
            area,
            psUtil,
            doc,
            display,
            null,
            upgradeCheck
        )
    }

    override fun zza(p0: Any?): Any {
        // Any argument other than a zzpe throws ClassCastException. zzb and then zza are called on
        // it before it is passed to R9.a_2.b.
        val zzpe = p0 as zzpe
        zzpe.zzb()
        zzpe.zza()
        return R9.a_2.b(zzpe)
    }
}
