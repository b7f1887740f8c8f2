package app.pack;

import com.google.android.play.core.assetpacks.AssetPackState;

import java.util.Map;

/** The states of a set of asset packs, by pack name, and the bytes they take in all. */
public abstract class AssetPackStatesBase {
    public abstract Map<String, AssetPackState> packStates();

    public abstract long totalBytes();
}
