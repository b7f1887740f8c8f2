/*
 * Adapts one object to many unrelated callback and writer roles: the constructor used and the
 * integer kind decide what the single delegate field holds, and each interface method casts
 * delegate to the type its role needs. A method called on an instance built for another role
 * therefore fails with a ClassCastException, or a NullPointerException when delegate is null.
 * Roles shown here include a StAX event writer over an XMLStreamWriter2, a Glide stream encoder
 * using a pooled buffer, Play Services task listeners that release a latch or prune stored files,
 * an install-referrer listener that writes Facebook SDK preferences, ad-signal and measurement
 * callbacks, a list holder, a native session holder and a native ad view builder.
 */
package app.ui.click

import app.bridge2.ErrorLogger
import app.compat.ViewUtils
import app.detect.EdgeModelLoader
import solmevex.DetectSolmeVexFilePathTask
import app.fileutil.LanguageUtil
import app.list.ListEntry

import Y6.G_2
import Y6.v0_2

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.ads.internal.client.zzbd
import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.ads.internal.util.zze
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.nonagon.signalgeneration.zzaa
import com.google.android.gms.ads.nonagon.signalgeneration.zzau
import com.google.android.gms.ads.nonagon.signalgeneration.zzbk
import com.google.android.gms.common.api.internal.zabe
import com.google.android.gms.common.internal.zaj
import com.google.android.gms.internal.ads.zzbde
import com.google.android.gms.internal.ads.zzgdj
import com.google.android.gms.internal.measurement.zzs
import com.google.android.gms.internal.measurement.zzv
import com.google.android.gms.measurement.internal.zzgt
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.lib.detect.edge.MNNDetectEdgeNativeHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.codehaus.stax2.XMLStreamWriter2
import org.codehaus.stax2.evt.XMLEvent2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.CountDownLatch

import javax.xml.namespace.NamespaceContext
import javax.xml.stream.XMLEventReader
import javax.xml.stream.XMLEventWriter
import javax.xml.stream.XMLStreamConstants
import javax.xml.stream.XMLStreamException
import javax.xml.stream.events.Attribute
import javax.xml.stream.events.Comment
import javax.xml.stream.events.DTD
import javax.xml.stream.events.EntityReference
import javax.xml.stream.events.Namespace
import javax.xml.stream.events.ProcessingInstruction
import javax.xml.stream.events.StartDocument
import javax.xml.stream.events.XMLEvent

import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity

/**
 * kind is read only by onSuccess, where 7 selects file pruning; delegate is mutable so
 * releaseSession can drop it.
 */
class MultiRoleCallback private constructor(
    @JvmField val kind: Int,
    @JvmField var delegate: Any?
) : O4.c_2,
    CustomEventBannerListener,
    zzgdj<Any?>,
    Z6.k_2,
    OnSuccessListener<Any?>,
    Encoder<Any>,
    InstallReferrerStateListener,
    zaj,
    zzv,
    OnFailureListener,
    OnCanceledListener,
    XMLEventWriter,
    XMLStreamConstants{


    /**
     * The boolean is ignored and delegate stays null, so only getItem and releaseSession tolerate
     * an instance built this way.
     */
    constructor(kind: Int, unusedFlag: Boolean) : this(kind, null as Any?)

    /**
     * Same fields as the primary constructor with the arguments in the opposite order.
     */
    constructor(delegate_: Any?, kind: Int) : this(kind, delegate_)

    /**
     * Stores parentView as delegate with kind 0; the ad view is built only while the activity is
     * not finishing, and any exception is logged and swallowed, so the parent is left unchanged
     * when inflation or lookup fails before addView.
     */
    constructor(activity: ResultActivity, parentView: RelativeLayout) : this(0, parentView as Any?) {
        try {
            if (!activity.isFinishing) {
                val adRootView = LayoutInflater.from(activity).inflate(R.layout.ad_native, null, false)
                val outSizeNativeAdView = adRootView.findViewById<View>(R.id.out_size_nativeAdView)
                ViewUtils.setClickListener(outSizeNativeAdView, DispatchingAction(0, this, adRootView))
                val adLabel = adRootView.findViewById<View>(R.id.ad_label)
                if (adLabel != null) {
                    adLabel.setBackgroundResource(R.drawable.bg_ad_label)
                }
                val tvAdLabel = adRootView.findViewById<AppCompatTextView>(R.id.tvAdLabel)
                if (tvAdLabel != null) {
                    // English locales use the downto string as is; other locales fill every "%s"
                    // in down_template with the label_ad text.
                    tvAdLabel.text = if (LanguageUtil.isEnglish(activity)) {
                        activity.getString(R.string.downto)
                    } else {
                        activity.getString(R.string.down_template)
                            .replace("%s", activity.getString(R.string.label_ad))
                    }
                }
                // -1 and -2 are the LayoutParams MATCH_PARENT and WRAP_CONTENT values, so the ad
                // fills the parent's width and wraps its height.
                parentView.addView(adRootView, -1, -2)
            }
        } catch (e: Exception) {
            ErrorLogger.log("xgwsssg", e)
        }
    }

    /**
     * requireNonNull throws before any field is set when activity is null; kind 5 marks the
     * ad-signal role used by both zza(Throwable) and zzb.
     */
    constructor(activity: zzau) : this(5, Objects.requireNonNull(activity) as Any)

    /**
     * The second argument is ignored; the client becomes the delegate read by
     * onInstallReferrerSetupFinished.
     */
    constructor(activity: InstallReferrerClient, _unused: com.facebook.appevents.k_2.a_2.a) : this(9, activity as Any)

    /**
     * The delegate comes from createDelegate, so kind 13 yields a latch and every other kind a
     * main-looper handler.
     */
    constructor(kind: Int) : this(kind, createDelegate(kind))

    companion object {
        @JvmStatic
        fun isVisible(view: View?): Boolean {
            // A null view counts as not visible, and both INVISIBLE and GONE return false.
            return view != null && view.visibility == View.VISIBLE
        }

        @JvmStatic
        fun loadBitmap(
            owner: MultiRoleCallback,
            context: Context,
            storageDir: String,
            imageId: Long
        ): Bitmap {
            // The ObjectKey signature puts imageId into the cache key, so the same path with a new
            // id is not served from an older cached bitmap; get() blocks until loading ends, so
            // callers must be off the main thread, and owner is not used.
            val options = RequestOptions().override(1024, 1024)
            val requestBuilder = Glide.with(context).asBitmap().load(storageDir)
            return requestBuilder
                .signature(ObjectKey(imageId))
                .apply(options)
                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .get()
        }

        // Kind 13 waits on a latch; every other kind gets an async handler on the main looper
        @JvmStatic
        private fun createDelegate(id: Int): Any {
            return when (id) {
                // A count of one means the first countDown from onCanceled, onFailure or onSuccess releases
                // every waiter; later countDowns have no effect.
                13 -> CountDownLatch(1)
                else -> {
                    val loop = Looper.getMainLooper()
                    // From API 28 createAsync exists; below that the three-argument constructor is
                    // reached by reflection with async set to true, and a plain synchronous
                    // Handler is the fallback when reflection cannot create it.
                    if (Build.VERSION.SDK_INT >= 28) {
                        Handler.createAsync(loop)
                    } else {
                        try {
                            val constructor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                            constructor.newInstance(loop, null, true)
                        } catch (e: IllegalAccessException) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(loop)
                        } catch (e: InstantiationException) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(loop)
                        } catch (e: NoSuchMethodException) {
                            Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                            Handler(loop)
                        } catch (e: InvocationTargetException) {
                            // The constructor's own exception is unwrapped: runtime exceptions and
                            // errors are rethrown unchanged and any checked cause is wrapped in a
                            // RuntimeException.
                            val cause = e.cause
                            if (cause is RuntimeException) {
                                throw cause
                            }
                            if (cause is Error) {
                                throw cause
                            }
                            throw RuntimeException(cause)
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires delegate to be a Z6.j_2; its a() result is cast to G_2 and wrapped in a new v0_2 on
     * every call.
     */
    override fun a(): Any {
        return v0_2((delegate as Z6.j_2).a() as G_2)
    }

    @Throws(XMLStreamException::class)
    override fun add(event: XMLEvent) {
        when (event.eventType) {
            XMLStreamConstants.START_ELEMENT -> {
                // Namespaces and attributes are written through recursive add calls straight after
                // writeStartElement, because a StAX writer accepts them only while the start tag
                // is still open.
                val element = event.asStartElement()
                val name = element.name
                (delegate as XMLStreamWriter2).writeStartElement(name.prefix, name.localPart, name.namespaceURI)
                // Write namespaces
                var nsEvent = element.namespaces
                while (nsEvent.hasNext()) {
                    add(nsEvent.next() as Namespace)
                }
                for (att in element.attributes) {
                    add(att as Attribute)
                }
            }
            XMLStreamConstants.END_ELEMENT -> (delegate as XMLStreamWriter2).writeEndElement()
            XMLStreamConstants.PROCESSING_INSTRUCTION -> {
                val pi = event as ProcessingInstruction
                (delegate as XMLStreamWriter2).writeProcessingInstruction(pi.target, pi.data)
            }
            XMLStreamConstants.CHARACTERS -> {
                val c = event.asCharacters()
                val data = c.data
                // Character events flagged as CDATA keep their CDATA section; all others are
                // escaped as plain text.
                if (c.isCData) {
                    (delegate as XMLStreamWriter2).writeCData(data)
                } else {
                    (delegate as XMLStreamWriter2).writeCharacters(data)
                }
            }
            XMLStreamConstants.COMMENT -> (delegate as XMLStreamWriter2).writeComment((event as Comment).text)
            XMLStreamConstants.START_DOCUMENT -> {
                val doc = event as StartDocument
                // Without an explicit encoding the version-only overload is used, so no encoding
                // pseudo-attribute is emitted.
                if (!doc.encodingSet()) {
                    (delegate as XMLStreamWriter2).writeStartDocument(doc.version)
                } else {
                    (delegate as XMLStreamWriter2).writeStartDocument(doc.characterEncodingScheme, doc.version)
                }
            }
            XMLStreamConstants.END_DOCUMENT -> (delegate as XMLStreamWriter2).writeEndDocument()
            XMLStreamConstants.ENTITY_REFERENCE -> {
                val ref = event as EntityReference
                (delegate as XMLStreamWriter2).writeEntityRef(ref.name)
            }
            XMLStreamConstants.ATTRIBUTE -> {
                val att = event as Attribute
                val aname = att.name
                (delegate as XMLStreamWriter2).writeAttribute(aname.prefix, aname.namespaceURI, aname.localPart, att.value)
            }
            XMLStreamConstants.DTD -> (delegate as XMLStreamWriter2).writeDTD((event as DTD).documentTypeDeclaration)
            XMLStreamConstants.CDATA -> (delegate as XMLStreamWriter2).writeCData(event.asCharacters().data)
            XMLStreamConstants.NAMESPACE -> {
                val ns = event as Namespace
                (delegate as XMLStreamWriter2).writeNamespace(ns.prefix, ns.namespaceURI)
            }
            else -> {
                // Event types not listed above, such as SPACE, are written only when the event can
                // write itself; otherwise output stops with an XMLStreamException.
                if (event is XMLEvent2) {
                    event.writeUsing(delegate as XMLStreamWriter2)
                } else {
                    throw XMLStreamException("Don't know how to output event $event")
                }
            }
        }
    }

    override fun b() {
        (delegate as L4.e_2).javaClass
    }

    /**
     * onCanceled, onFailure and onSuccess for kinds other than 7 all count down the same latch, so
     * a waiter wakes on any outcome without learning which one occurred.
     */
    override fun onCanceled() {
        (delegate as CountDownLatch).countDown()
    }

    /**
     * close and flush forward to the delegate writer.
     */
    override fun close() {
        (delegate as XMLStreamWriter2).close()
    }

    override fun d() {
        (delegate as L4.e_2).l()
    }

    override fun e() {
        (delegate as L4.e_2).javaClass
    }

    override fun flush() {
        (delegate as XMLStreamWriter2).flush()
    }

    /**
     * Copies the whole input stream into file through a buffer of at least 64 KiB borrowed from
     * the delegate ArrayPool, returning true on success and false on an IOException; the input
     * stream is left open for the caller.
     */
    override fun encode(data: Any, file: File, options: Options): Boolean {
        val input = data as InputStream
        val byteArray = (delegate as ArrayPool).get(65536, ByteArray::class.java) as ByteArray
        var fos: FileOutputStream? = null
        return try {
            fos = FileOutputStream(file)
            while (true) {
                val read = input.read(byteArray)
                // read returns -1 only at end of stream; a zero-length read loops again.
                if (read == -1) break
                fos.write(byteArray, 0, read)
            }
            // Closing inside the try makes a failed close report false; the second close in
            // finally then has no effect.
            fos.close()
            true
        } catch (e: IOException) {
            // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is enabled
            // for the tag.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
            false
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                // Ignore
            }
            (delegate as ArrayPool).put(byteArray)
        }
    }

    override fun getNamespaceContext(): NamespaceContext {
        return (delegate as XMLStreamWriter2).namespaceContext
    }

    override fun getPrefix(uri: String?): String? {
        return (delegate as XMLStreamWriter2).getPrefix(uri)
    }

    /**
     * Returns the index the item landed at: with three entries already stored, the new item gets
     * index 3.
     */
    fun addItem(item: ListEntry): Int {
        @Suppress("UNCHECKED_CAST")
        val list = (delegate as ArrayList<ListEntry?>)
        val index = list.size
        list.add(item)
        return index
    }

    /**
     * Frees the native session held by the delegate loader, logs any Throwable, then clears
     * delegate so a second call does nothing.
     */
    fun releaseSession() {
        try {
            (delegate as EdgeModelLoader?)?.let { MNNDetectEdgeNativeHelper.releaseSession(it.sessionHandle) }
        } catch (th: Throwable) {
            ErrorLogger.log("dsmpihds", th)
        }
        delegate = null
    }

    /**
     * Runs the detection task on the IO dispatcher and suspends the caller until its list of
     * floats is ready.
     */
    suspend fun fetchBitmap(context: Context, storageDir: String, imageId: Long): List<Float> {
        return withContext(Dispatchers.IO) {
            DetectSolmeVexFilePathTask(this@MultiRoleCallback, context, storageDir, imageId).detect()
        }
    }

    /**
     * Returns null for a null delegate, for an index outside 0 until size, or for a stored null;
     * with three entries, -1 and 3 both give null.
     */
    fun getItem(index: Int): ListEntry? {
        @Suppress("UNCHECKED_CAST")
        val list = delegate as ArrayList<ListEntry?>?
        return if (list != null && index >= 0 && index < list.size) {
            list[index]
        } else {
            null
        }
    }

    /**
     * False when field d of the zabe delegate is null, otherwise the result of its g().
     */
    fun isReady(): Boolean {
        val connection = (delegate as zabe).d
        return connection != null && connection.g()
    }

    override fun onFailure(exception: Exception) {
        (delegate as CountDownLatch).countDown()
    }

    /**
     * Disconnection is ignored; nothing reconnects or retries.
     */
    override fun onInstallReferrerServiceDisconnected() {
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        // When n5.a_2.b reports true for this object the callback returns before touching the
        // client.
        if (n5.a_2.b(this)) {
            return
        }
        val client = delegate as InstallReferrerClient
        try {
            when (responseCode) {
                // Response 0 is OK; the referrer is read and the updated flag is set.
                0 -> {
                    val response: ReferrerDetails
                    try {
                        response = client.installReferrer
                    } catch (e: RemoteException) {
                        try {
                            client.endConnection()
                        } catch (ex: Exception) {
                        }
                        return
                    }
                    val referrerUrl = response.installReferrer
                    if (referrerUrl != null) {
                        // The match is case-sensitive, so a referrer containing only "FB" is not
                        // stored.
                        if (referrerUrl.contains("fb", false) ||
                            referrerUrl.contains("facebook", false)
                        ) {
                            @Suppress("UNUSED_VARIABLE")
                            val loggerField = com.facebook.appevents.k_2.c
                            com.facebook.e_2.a()
                                .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                                .edit()
                                .putString("install_referrer", referrerUrl)
                                .apply()
                        }
                    }
                    val sharedPreferences = com.facebook.e_2.a()
                        .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                    sharedPreferences.edit().putBoolean("is_referrer_updated", true).apply()
                }
                // Response 2 is FEATURE_NOT_SUPPORTED; nothing is read, but the updated flag is
                // still set.
                2 -> {
                    val sharedPreferences = com.facebook.e_2.a()
                        .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                    sharedPreferences.edit().putBoolean("is_referrer_updated", true).apply()
                }
            }
            // The connection is ended for every response code, including codes other than 0 and 2,
            // after which nothing is stored.
            try {
                client.endConnection()
            } catch (e: Exception) {
            }
        } catch (e: Throwable) {
            // Any Throwable from the steps above is passed to n5.a_2.a with this object instead of
            // propagating.
            n5.a_2.a(e, this)
        }
    }

    override fun onSuccess(result: Any?) {
        when (kind) {
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val list = result as List<String?>
                val storage = delegate as G_2
                val v = storage.b.a().toLong()
                val files = storage.f()
                // Delete every stored file that is neither listed nor at the current version
                for (file in files) {
                    // Names are compared only by file name, so a listed name keeps a file wherever
                    // it lies among files.
                    if (!list.contains(file.name)) {
                        if (v != G_2.b(file, true).toLong()) {
                            G_2.h(file)
                        }
                    }
                }
            }
            else -> {
                (delegate as CountDownLatch).countDown()
            }
        }
    }

    override fun setDefaultNamespace(uri: String?) {
        (delegate as XMLStreamWriter2).setDefaultNamespace(uri)
    }

    override fun setNamespaceContext(context: NamespaceContext?) {
        (delegate as XMLStreamWriter2).setNamespaceContext(context)
    }

    override fun setPrefix(prefix: String?, uri: String?) {
        (delegate as XMLStreamWriter2).setPrefix(prefix, uri)
    }

    /**
     * Records the failure, logs an "sgf" event carrying the retry count, then calls D0 again only
     * if the zzkf setting is on, C is still false and the count is below the zzkg limit.
     */
    override fun zza(e: Throwable) {
        com.google.android.gms.ads.internal.zzv.D.h.zzw(e, "SignalGeneratorImpl.initializeWebViewForSignalCollection")
        val signalGen = delegate as zzau
        val retryCounter = signalGen.D
        zzaa.d(signalGen.k, "sgf", Pair("sgf_reason", e.message), Pair("se", "query_g"), Pair("ad_format", "BANNER"), Pair("rtype", Integer.toString(6)), Pair("scar", true.toString()), Pair("sgi_rn", Integer.toString(retryCounter.get())))
        zze.b
        zzo.e("Failed to initialize webview for loading SDKCore. ", e)
        val settings = zzbd.d
        // Because of short-circuiting, the counter is incremented only when the first two checks
        // pass; with a limit of 3, checks at counts 0, 1 and 2 retry and the fourth sees 3 and
        // stops.
        if (settings.c.zzb(zzbde.zzkf) as Boolean && !signalGen.C.get() && retryCounter.getAndIncrement() < (settings.c.zzb(zzbde.zzkg) as Int)) {
            signalGen.D0()
        }
    }

    /**
     * On success with the zzkf setting on, logs an "sgs" event with the current retry count and
     * sets C, which makes later failures in zza(Throwable) stop retrying.
     */
    override fun zzb(obj: Any?) {
        val signals: zzbk = obj as zzbk
        zze.b
        zzo.b("Initialized webview successfully for SDKCore.")
        if (zzbd.d.c.zzb(zzbde.zzkf) as Boolean) {
            val au = delegate as zzau
            zzaa.d(au.k, "sgs", Pair("se", "query_g"), Pair("ad_format", "BANNER"), Pair("rtype", Integer.toString(6)), Pair("scar", true.toString()), Pair("sgi_rn", Integer.toString(au.D.get())))
            au.C.set(true)
        }
    }


    override fun zza(level: zzs, message: String?, args: List<*>, primaryFlag: Boolean, secondaryFlag: Boolean) {
        val measurement = delegate as zzgt
        // The level ordinal picks the channel; for ordinals 1 and 4 primaryFlag wins, otherwise
        // secondaryFlag chooses between two further channels, and ordinal 2 or any unlisted
        // ordinal falls to m.
        val channel = when (level.ordinal) {
            0 -> measurement.zzj().n
            1 -> if (primaryFlag) measurement.zzj().h else if (!secondaryFlag) measurement.zzj().i else measurement.zzj().g
            4 -> if (primaryFlag) measurement.zzj().k else if (!secondaryFlag) measurement.zzj().l else measurement.zzj().j
            3 -> measurement.zzj().o
            else -> measurement.zzj().m
        }
        // The argument count picks the channel overload; with more than three arguments, say four,
        // only the message is logged and all arguments are dropped.
        val size = args.size
        if (size == 0) {
            channel.b(message)
            return
        }
        if (size == 1) {
            channel.c(message, args[0])
            return
        }
        if (size == 2) {
            // This overload takes the first argument before the message.
            channel.a(args[0], message, args[1])
            return
        }
        if (size != 3) {
            channel.b(message)
            return
        }
        channel.d(message, args[0], args[1], args[2])
    }

    @Throws(XMLStreamException::class)
    override fun add(reader: XMLEventReader) {
        while (reader.hasNext()) {
            add(reader.nextEvent())
        }
    }
}
