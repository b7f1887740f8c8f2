/*
 * Serves as one object behind many unrelated callbacks, reading two untyped slots, first and
 * second, whose meaning depends on which constructor or caller filled them. With kind 3, get()
 * applies a Bundle update to an asset pack SessionStore; with any other kind it builds a
 * PackPipeline from two lazy providers. The other methods trim long stack traces to 1024 frames,
 * intern names into an indexed table, fan composite errors out to a dispatcher, write a marker
 * file, encode a bitmap drawable for Glide, resolve XML namespace prefixes through a parent chain,
 * stop file observers and classify install referrers. Each method casts the slots to the types it
 * expects, so an object built for one role fails with a cast error when used for another.
 */
package listeners

import tasks.FeedbackLogUploadTask

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.EncodeStrategy
import encoding.LoaderRegistry

import resource.ResourceHolder

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

import com.bumptech.glide.load.resource.bitmap.BitmapEncoder
import bitmap.BitmapResource

import assetpack.AssetPackService
import assetpack.ChunkState
import assetpack.PackException
import assetpack.PackExtractor
import assetpack.PackFetcher
import assetpack.PackPipeline
import assetpack.PackSession
import assetpack.PackState
import assetpack.PackStatus
import assetpack.SessionCall
import assetpack.SessionStore
import assetpack.SliceState

import inject.LazyProvider
import inject.Provider

import bundle.BundleKeys

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.FileObserver
import android.util.Log

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

import app.bridge2.ErrorLogger

import events.EventSubscriber

import dispatch.ErrorEvent
import dispatch.EventDispatcher

import errors.CompositeException

import referrer.ReferrerFetcher

import trace.StackTrimmer

import trimming.FrameTrimmer

import crash.FileStore

import table.TableEntry

import app.filewatch.FileObserverHub
import app.filewatch.DirectoryObserver

import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Collections

import javax.xml.namespace.NamespaceContext
import javax.xml.stream.events.Namespace

/**
 * Shared implementation of several callbacks; [kind] selects the behaviour and
 * [first] and [second] hold the objects each behaviour works on.
 */
class MultiTaskListener : InstallReferrerStateListener, SessionCall, Provider<Any?>, LoaderRegistry, StackTrimmer,
    NamespaceContext {
    /**
     * Read only by get(): 3 applies a session update and every other value builds a pipeline; the
     * dedicated constructors set 2, 11 and 9.
     */
    val kind: Int
    /**
     * Untyped slots that each method casts to the type its role needs; a null slot cast to a
     * non-null type throws, so a method may only be called once its slots are filled.
     */
    var first: Any? = null
    var second: Any? = null

    /** The file observer hub a watch built by the file-list constructor reports to ([first]). */
    val owner: Any? get() = first

    /** The observers of that watch ([second]); directory observers add theirs here. */
    val payload: Any? get() = second

    /**
     * Leaves both slots null; they are var, so they must be set before any method that casts them
     * is called.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /**
     * Every directory observer reports to the same hub; stopWatching later reads the observer
     * list from second.
     */
    constructor(files: ArrayList<File>, hub: FileObserverHub) {
        kind = 2
        first = hub
        // The list is stored in second before it is filled, and every observer gets the same hub;
        // stopWatching later reads this list.
        val watchers = ArrayList<Any>()
        second = watchers
        for (file in files) {
            watchers.add(DirectoryObserver(file, hub))
        }
    }

    /**
     * A null namespace list becomes an empty one, so the lookups below iterate without a null
     * check, while a null parent simply ends the chain.
     */
    constructor(parent: NamespaceContext?, namespaces: List<*>?) {
        kind = 11
        first = parent
        second = namespaces ?: Collections.emptyList<Any>()
    }

    /**
     * Strategies run in array order in trim; the FrameTrimmer in second is the last resort when
     * they still leave more than 1024 frames.
     */
    constructor(strategies: Array<StackTrimmer>) {
        kind = 9
        first = strategies
        second = FrameTrimmer(26)
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(): Any? {
        when (kind) {
            3 -> {
                val store = first as SessionStore
                val extras = second as Bundle
                // A session id of 0 makes get() return false and change nothing; every other path
                // returns true.
                val sessionId = extras.getInt("session_id")
                val result: Boolean
                if (sessionId == 0) {
                    result = false
                } else {
                    val sessions = store.sessions
                    // A known session is updated in place; an unknown one is built from scratch in
                    // the else branch below.
                    if (sessions.containsKey(sessionId)) {
                        val state = store.getSession(sessionId).state
                        val packName = state.name
                        val status = extras.getInt(BundleKeys.key("status", packName))
                        val oldStatus = state.status
                        // For a stale update the new status is dropped and the stored status is
                        // replayed to the service: 4 calls notifyCompleted, 5 calls notifyFailed
                        // and 6 cancels the pack's downloads, while any other stored status only
                        // produces the log line.
                        if (PackStatus.isStale(oldStatus, status)) {
                            SessionStore.logger.log("Found stale update for session %s with status %d.", sessionId, oldStatus)
                            val currentStatus = state.status
                            val serviceProvider = store.serviceProvider
                            if (currentStatus == 4) {
                                serviceProvider.get().notifyCompleted(sessionId, packName)
                            } else if (currentStatus == 5) {
                                serviceProvider.get().notifyFailed(sessionId)
                            } else if (currentStatus == 6) {
                                serviceProvider.get().cancelDownloads(Arrays.asList(packName))
                            }
                        } else {
                            // Statuses 4, 5 and 6 queue a FeedbackLogUploadTask and remove the
                            // pack from packManager; any other status instead marks chunks
                            // available.
                            state.status = status
                            if (status != 5 && status != 6 && status != 4) {
                                for (slice in state.slices as ArrayList<SliceState>) {
                                    val intents = extras.getParcelableArrayList<Intent>(
                                        BundleKeys.key("chunk_intents", packName, slice.id)
                                    )
                                    if (intents != null) {
                                        // Intents are matched to chunks by index, and a chunk
                                        // counts as available only when its intent carries data;
                                        // chunks already marked available stay that way.
                                        for (i in 0 until intents.size) {
                                            val intent: Intent? = intents[i]
                                            if (intent != null && intent.data != null) {
                                                slice.chunks[i].available = true
                                            }
                                        }
                                    }
                                }
                            } else {
                                store.execute(FeedbackLogUploadTask(store, sessionId))
                                store.packManager.remove(packName)
                            }
                        }
                    } else {
                        // Only the first pack name is used, and a Bundle without pack names is
                        // rejected with PackException before any session is stored.
                        val packNames = extras.getStringArrayList("pack_names")
                        if (packNames == null || packNames.isEmpty()) {
                            throw PackException("Session without pack received.")
                        }
                        val packName = packNames[0]
                        val version = extras.getLong(BundleKeys.key("pack_version", packName))
                        val versionTag = extras.getString(BundleKeys.key("pack_version_tag", packName), "")
                        val status = extras.getInt(BundleKeys.key("status", packName))
                        val totalBytes = extras.getLong(BundleKeys.key("total_bytes_to_download", packName))
                        val sliceIds = extras.getStringArrayList(BundleKeys.key("slice_ids", packName))
                        val slices = ArrayList<SliceState>()
                        // A missing slice_ids list yields a pack with no slices, and a missing
                        // chunk_intents list yields a slice with no chunks.
                        for (sliceId in sliceIds ?: Collections.emptyList<String>()) {
                            var intents: List<Intent?>? = extras.getParcelableArrayList<Intent>(
                                BundleKeys.key("chunk_intents", packName, sliceId)
                            )
                            val chunks = ArrayList<ChunkState>()
                            if (intents == null) {
                                intents = Collections.emptyList()
                            }
                            for (intent in intents!!) {
                                val chunk = ChunkState()
                                // Unlike the update path, a new session counts a chunk as
                                // available when its intent is merely non-null, whether or not it
                                // has data.
                                chunk.available = intent != null
                                chunks.add(chunk)
                            }
                            val hash = extras.getString(BundleKeys.key("uncompressed_hash_sha256", packName, sliceId))
                            val size = extras.getLong(BundleKeys.key("uncompressed_size", packName, sliceId))
                            val patchFormat = extras.getInt(BundleKeys.key("patch_format", packName, sliceId), 0)
                            val slice: SliceState
                            // At most one of the two formats is non-zero: a patch format forces
                            // compression format 0, and the compression format is read only when
                            // no patch format is set.
                            if (patchFormat != 0) {
                                slice = SliceState(sliceId, hash, size, chunks, 0, patchFormat)
                            } else {
                                val compressionFormat =
                                    extras.getInt(BundleKeys.key("compression_format", packName, sliceId), 0)
                                slice = SliceState(sliceId, hash, size, chunks, compressionFormat, 0)
                            }
                            slices.add(slice)
                        }
                        val state = PackState(packName, version, status, totalBytes, slices, versionTag)
                        val session = PackSession(sessionId, extras.getInt("app_version_code"), state)
                        // Once the session is stored under its id, the next Bundle for that id
                        // takes the update path above.
                        sessions[sessionId] = session
                    }
                    result = true
                }
                return result
            }
            else -> {
                // Both providers are resolved on every call, and each call returns a new
                // PackPipeline.
                val fetcher = (first as LazyProvider).get()
                val extractor = (second as LazyProvider).get()
                return PackPipeline(fetcher as PackFetcher, extractor as PackExtractor)
            }
        }
    }

    // Unwraps composite errors and dispatches every single error as its own event.
    fun handleError(e: Throwable) {
        if (e is CompositeException) {
            val iterator = Collections.unmodifiableList(e.exceptions).iterator()
            while (iterator.hasNext()) {
                // Recursion flattens nested composites, so each leaf error becomes its own event,
                // in the composite's order.
                handleError(iterator.next() as Throwable)
            }
        } else {
            // second is the subscriber named in the event and first is the dispatcher, which sends
            // a one-element list to its own observer.
            val event = ErrorEvent(second as EventSubscriber, e)
            val dispatcher = first as EventDispatcher
            dispatcher.dispatch(dispatcher.observer, Arrays.asList(event))
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun trim(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        if (elements.size <= 1024) {
            // Traces of 1024 frames or fewer are returned as the same array, untouched.
            return elements
        }
        val strategies = first as Array<StackTrimmer>
        var trimmed = elements
        // Each strategy in turn trims the result of the previous one until the trace fits in
        // 1024 frames.
        for (i in 0 until strategies.size) {
            val strategy = strategies[i]
            if (trimmed.size <= 1024) {
                break
            }
            trimmed = strategy.trim(trimmed)
        }
        // Example: with 3000 frames, the first strategy gives 1500 and the second gives 900, so
        // the loop stops and 900 frames are returned without the fallback; if every strategy still
        // leaves more than 1024, FrameTrimmer has the last word.
        return if (trimmed.size > 1024) (second as FrameTrimmer).trim(trimmed) else trimmed
    }

    // Returns the index of the entry with this name, adding a new entry when there is none yet.
    @Suppress("UNCHECKED_CAST")
    fun intern(id: Int, name: String): Int {
        // second maps each name to its index in the entry list held by first, and the two stay in
        // step only if entries are added through this method.
        val indices = second as HashMap<String, Int>
        val index = indices[name]
        // Example on an empty table: intern(7, "a") gives 0, intern(9, "a") gives 0 again and
        // keeps id 7, and intern(3, "b") gives 1.
        if (index == null) {
            val entry = TableEntry()
            entry.id = id
            entry.name = name
            val entries = first as ArrayList<TableEntry>
            val size = entries.size
            entries.add(entry)
            indices[name] = size
            return size
        }
        return index
    }

    fun createMarker() {
        // first is the file name and second the store whose directory receives it; an existing
        // file is left as it is because the result of createNewFile is not read, and only
        // IOException is caught and logged.
        val name = first as String
        try {
            val store = second as FileStore
            File(store.directory, name).createNewFile()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: $name", e)
        }
    }

    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        // Tells Glide that what encode writes to its disk cache is the transformed resource.
        return EncodeStrategy.TRANSFORMED
    }

    override fun encode(data: Any, file: File, options: Options): Boolean {
        // The drawable's bitmap is wrapped with the pool from first so that the BitmapEncoder in
        // second can write it; the encoder's success flag is returned unchanged.
        val bitmap = ((data as ResourceHolder).get() as BitmapDrawable).bitmap
        val pool = first as BitmapPool
        val resource = BitmapResource(pool, bitmap)
        return (second as BitmapEncoder).encode(resource, file, options)
    }

    override fun getNamespaceURI(s: String?): String? {
        if (s == null) {
            throw IllegalArgumentException("Illegal to pass null prefix")
        }
        // Lookup order is local namespaces in list order, then the parent chain, then the reserved
        // prefixes xml and xmlns; a local binding therefore hides a parent binding of the same
        // prefix, and an unknown prefix gives null.
        val namespaces = second as List<*>
        val size = namespaces.size
        for (i in 0 until size) {
            val namespace = namespaces[i] as Namespace
            if (s == namespace.prefix) {
                return namespace.namespaceURI
            }
        }
        val parent = first as NamespaceContext?
        if (parent != null) {
            val namespaceURI = parent.getNamespaceURI(s)
            if (namespaceURI != null) {
                return namespaceURI
            }
        }
        if (s == "xml") {
            return "http://www.w3.org/XML/1998/namespace"
        }
        if (s == "xmlns") {
            return "http://www.w3.org/2000/xmlns/"
        }
        return null
    }

    override fun getPrefix(s: String?): String? {
        if (s == null || s.length == 0) {
            throw IllegalArgumentException("Illegal to pass null/empty prefix as argument.")
        }
        val namespaces = second as List<*>
        val size = namespaces.size
        for (i in 0 until size) {
            val namespace = namespaces[i] as Namespace
            if (s == namespace.namespaceURI) {
                return namespace.prefix
            }
        }
        val parent = first as NamespaceContext?
        if (parent != null) {
            val prefix = parent.getPrefix(s)
            // A parent's prefix is returned only if it still maps to s here; for example, if the
            // parent binds a to U1 but a local namespace binds a to U2, getPrefix(U1) rejects a
            // and tries the parent's other prefixes.
            if (prefix != null && getNamespaceURI(prefix)!! == s) {
                return prefix
            }
            val prefixes = parent.getPrefixes(s)
            while (prefixes.hasNext()) {
                val other = prefixes.next() as String
                if (other != prefix && getNamespaceURI(other)!! == s) {
                    return other
                }
            }
        }
        if (s == "http://www.w3.org/XML/1998/namespace") {
            return "xml"
        }
        if (s == "http://www.w3.org/2000/xmlns/") {
            return "xmlns"
        }
        return null
    }

    override fun getPrefixes(s: String?): MutableIterator<String> {
        if (s == null || s.length == 0) {
            throw IllegalArgumentException("Illegal to pass null/empty prefix as argument.")
        }
        val namespaces = second as List<*>
        val size = namespaces.size
        // Gathers local prefixes first, then parent prefixes not hidden locally, then a reserved
        // prefix; duplicates are not removed, so a prefix bound to the same URI both locally and
        // in the parent appears twice.
        var list: ArrayList<String>? = null
        for (i in 0 until size) {
            val namespace = namespaces[i] as Namespace
            if (s == namespace.namespaceURI) {
                val prefix = namespace.prefix
                if (list == null) {
                    list = ArrayList()
                }
                list.add(prefix)
            }
        }
        val parent = first as NamespaceContext?
        if (parent != null) {
            val prefixes = parent.getPrefixes(s)
            while (prefixes.hasNext()) {
                val other = prefixes.next() as String
                if (getNamespaceURI(other)!! == s) {
                    if (list == null) {
                        list = ArrayList()
                    }
                    list.add(other)
                }
            }
        }
        if (s == "http://www.w3.org/XML/1998/namespace") {
            if (list == null) {
                list = ArrayList()
            }
            list.add("xml")
        }
        if (s == "http://www.w3.org/2000/xmlns/") {
            if (list == null) {
                list = ArrayList()
            }
            list.add("xmlns")
        }
        // With no match at all, the iterator runs over an empty list rather than being null.
        return (list ?: ArrayList<String>()).iterator()
    }

    fun getEntry(index: Int): TableEntry? {
        // Negative or too-large indexes give null instead of throwing.
        if (index >= 0) {
            val entries = first as ArrayList<*>
            if (index < entries.size) {
                return entries[index] as TableEntry
            }
        }
        return null
    }

    fun stopWatching() {
        try {
            // Iterating over a copy keeps the loop independent of changes to the list in second;
            // any exception ends the loop and is logged, so observers after the failing one are
            // not stopped.
            val iterator = ArrayList(second as ArrayList<*>).iterator()
            while (iterator.hasNext()) {
                (iterator.next() as FileObserver).stopWatching()
            }
        } catch (e: Exception) {
            ErrorLogger.log("fohswaif", e)
        }
    }

    /**
     * A lost connection is reported to the callback as a failure, with no retry.
     */
    override fun onInstallReferrerServiceDisconnected() {
        (second as ReferrerFetcher.Callback).onFailure("disconnected")
    }

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        val callback = second as ReferrerFetcher.Callback
        val client = first as InstallReferrerClient
        try {
            // Code 0 is the library's OK response; any other code is reported with its number.
            if (responseCode == 0) {
                val installReferrer: String = client.installReferrer.installReferrer
                // Checks run in order, so a referrer starting with gclid is "ad" even if it also
                // contains utm_medium=organic; for example utm_source=x&utm_medium=organic gives
                // "apk".
                callback.onSuccess(
                    if (installReferrer.startsWith("gclid")) "ad"
                    else if (installReferrer.contains("utm_medium=organic")) "apk"
                    else if (installReferrer.contains("utm_medium=(not%20set)")) "link"
                    else "other",
                    installReferrer
                )
            } else {
                callback.onFailure("InstallReferrerResponse: $responseCode")
            }
        } catch (e: Exception) {
            // A failure while reading the referrer, or one thrown by the success callback, is
            // logged and reported as InstallReferrerError.
            ErrorLogger.log("irutlfa", e)
            callback.onFailure("InstallReferrerError")
        }
        // The connection is closed after both the success and the failure paths.
        client.endConnection()
    }
}
