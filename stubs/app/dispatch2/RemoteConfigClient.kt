// A stand-in for Firebase Remote Config's client and its parts (under the names the app's
// dispatchers give them), because Remote Config is not part of this build: nothing is fetched, so
// the config caches stay empty, no experiment is stored and no rollouts state is published.
package app.dispatch2

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.internal.b
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor
import org.json.JSONArray
import org.json.JSONException
import rollouts.RolloutsListener
import rollouts.RolloutsSnapshot
import support.ConfigException

/** The Remote Config client under the name the activation step uses. */
typealias RemoteConfigManager = RemoteConfigClient

/**
 * The client: its fetched and activated config caches, the executor its steps run on, its
 * A/B-testing link ([abTesting], none here) and its rollouts publisher.
 */
class RemoteConfigClient(@JvmField val executor: Executor) {
    @JvmField val fetchedConfigsCache = ConfigCache()
    @JvmField val activatedConfigsCache = ConfigCache()
    @JvmField val activatedConfigs = activatedConfigsCache
    @JvmField val abTesting: AbTesting? = null
    @JvmField val rolloutsHandler = RolloutsHandler(executor)

    /** A cache of one config set: [b] gives the cached container, null when none is stored. */
    class ConfigCache {
        @JvmField var cachedTask: Task<*>? = null
        @JvmField val storage = Storage()

        @Suppress("UNCHECKED_CAST")
        @Synchronized
        fun b(): Task<b?> = (cachedTask ?: Tasks.forResult(storage.container)) as Task<b?>
    }

    /** Where a cache keeps its container; [clear] drops it. */
    class Storage {
        @Volatile
        @JvmField var container: b? = null

        fun clear() {
            container = null
        }
    }

    /** The A/B-testing link: [replaceAllExperiments] stores the running experiments. */
    interface AbTesting {
        fun replaceAllExperiments(experiments: List<Map<String, String>>)
    }

    /** Publishes the rollouts of each activated container to its [subscribers] on [executor]. */
    class RolloutsHandler(@JvmField val executor: Executor) {
        @JvmField val subscribers = CopyOnWriteArraySet<RolloutsListener>()
        @JvmField val stateFactory = StateFactory()
    }

    /** Reads the active rollouts of a container, by rollout id and variant. */
    class StateFactory {
        @Throws(ConfigException::class)
        fun fromContainer(container: b): RolloutsSnapshot {
            try {
                val rollouts = LinkedHashMap<String, String>()
                for (i in 0 until container.rollouts.length()) {
                    val rollout = container.rollouts.getJSONObject(i)
                    rollouts[rollout.getString("rolloutId")] = rollout.getString("variantId")
                }
                return RolloutsSnapshot(rollouts)
            } catch (e: JSONException) {
                throw ConfigException("Exception parsing rollouts metadata to create RolloutsState.", e)
            }
        }
    }

    companion object {
        /** Each experiment of [experiments] as a map of its fields to their text. */
        @JvmStatic
        @Throws(JSONException::class)
        fun toExperimentList(experiments: JSONArray): List<Map<String, String>> {
            val list = ArrayList<Map<String, String>>()
            for (i in 0 until experiments.length()) {
                val experiment = experiments.getJSONObject(i)
                val map = HashMap<String, String>()
                for (key in experiment.keys()) map[key] = experiment.getString(key)
                list.add(map)
            }
            return list
        }
    }
}
