// A stand-in for Play Core's asset-pack service client (the app's build gave it this name), because
// Play Core is not on Maven Central: there is no service to ask, so no pack is ever kept active.
package app.pack;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;

/** Asks the asset-pack service which of the stored packs stay installed. */
public final class PackRegistry {
    /** The packs of [packNames] that stay active; it fails, as no asset-pack service runs here. */
    public Task<List<String>> install(List<String> packNames) {
        return Tasks.forException(new IllegalStateException("no asset-pack service for " + packNames));
    }

    /** Drops {@code packName} from the service's packs; no service keeps any here, so there is nothing to drop. */
    public void remove(String packName) {
    }
}
