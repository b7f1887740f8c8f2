/*
 * Immutable pair of a total byte count and a map from pack name to AssetPackState, with value
 * equality over both. equals accepts any AssetPackStatesBase and compares the maps with
 * Map.equals, so entry order does not matter.
 */
package app.pack;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.HashMap;
import java.util.Map;

public final class AssetPackStates extends AssetPackStatesBase {

    public final long totalBytes;
    /**
     * Held as a raw HashMap and returned as is; a null map makes equals, hashCode and toString
     * throw NullPointerException.
     */
    public final HashMap packStates;

    public AssetPackStates(long totalBytes, HashMap packStates) {
        this.totalBytes = totalBytes;
        this.packStates = packStates;
    }

    @Override // app.pack.AssetPackStatesBase
    public final Map<String, AssetPackState> packStates() {
        return this.packStates;
    }

    @Override // app.pack.AssetPackStatesBase
    public final long totalBytes() {
        return this.totalBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof AssetPackStatesBase) {
            AssetPackStatesBase assetPackStatesBase = (AssetPackStatesBase) obj;
            if (this.totalBytes == assetPackStatesBase.totalBytes() && this.packStates.equals(assetPackStatesBase.packStates())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long total = this.totalBytes;
        return ((((int) (total ^ (total >>> 32))) ^ 1000003) * 1000003) ^ this.packStates.hashCode();
    }

    @Override
    public final String toString() {
        return "AssetPackStates{totalBytes=" + this.totalBytes + ", packStates=" + this.packStates.toString() + "}";
    }
}
