package app.pack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import playcore.PlayCoreLogger;

/**
 * The on-disk storage of asset packs that the pack context is built with: one folder per pack
 * under {@link #getRootDir()}, each holding one folder per version, and a "_tmp" folder for
 * unfinished work. {@link #versionProvider} gives the version that the installed app uses.
 */
public final class PackStorage {
    public static final PlayCoreLogger logger = new PlayCoreLogger("AssetPackStorage");

    /** How long a version folder stays after it was marked stale (one day). */
    public static final long STALE_AGE_MS = 24L * 60L * 60L * 1000L;

    /** How long an entry of the "_tmp" folder is kept (one day). */
    public static final long TEMP_AGE_MS = 24L * 60L * 60L * 1000L;

    private final File rootDir;
    public final Supplier<Long> versionProvider;

    public PackStorage(File rootDir, Supplier<Long> versionProvider) {
        this.rootDir = rootDir;
        this.versionProvider = versionProvider;
    }

    public File getRootDir() {
        return rootDir;
    }

    /** The folder of the pack packName under the root, whether or not it exists. */
    public File packFile(String packName) {
        return new File(rootDir, packName);
    }

    /** The names of the stored packs (their folders), as the asset-pack service is asked about them. */
    public List<String> packId() {
        ArrayList<String> names = new ArrayList<>();
        for (File dir : getPackDirs()) {
            names.add(dir.getName());
        }
        return names;
    }

    /** The folders of the packs: every folder under the root except "_tmp". */
    public List<File> getPackDirs() {
        ArrayList<File> dirs = new ArrayList<>();
        File[] children = rootDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !"_tmp".equals(child.getName())) {
                    dirs.add(child);
                }
            }
        }
        return dirs;
    }

    /** Deletes a file or a folder with everything in it; true when nothing of it is left. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Marks a file or folder as used now. */
    public static void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    /**
     * The newest version kept in a pack folder: the largest number among its folder names, -1
     * when there is none. The flag is the callers'; the answer does not depend on it.
     */
    public static long computeVersion(File packDir, boolean flag) {
        long newest = -1L;
        File[] children = packDir.listFiles();
        if (children != null) {
            for (File child : children) {
                try {
                    newest = Math.max(newest, Long.parseLong(child.getName()));
                } catch (NumberFormatException ignored) {
                    // not a version folder
                }
            }
        }
        return newest;
    }
}
