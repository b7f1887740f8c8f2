package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pictures of an open Office document that PictureKit draws: decoded bitmaps kept by path (or
 * by a derived key), and pictures in a format that is not drawn directly, converted once to PNG
 * files in a cache folder. A path being converted stays in waitingPaths; the views that asked for
 * it meanwhile are recorded against it.
 */
public final class PictureCache {
    /** Paths whose conversion is running now. */
    public final Set<String> waitingPaths = ConcurrentHashMap.newKeySet();

    private final Map<String, Set<Integer>> waitingViews = new ConcurrentHashMap<>();
    private final Map<String, String> convertedPaths = new ConcurrentHashMap<>();
    private final File convertFolder;
    private LruCache<String, Bitmap> bitmaps;

    /** @param convertFolder where converted pictures are written */
    public PictureCache(File convertFolder) {
        this.convertFolder = convertFolder;
    }

    /** Creates the bitmap cache (an eighth of the heap, counted in bytes) on first use. */
    public synchronized void ensureInit() {
        if (bitmaps == null) {
            int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
            bitmaps = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    /** The cached bitmap under key, or null when none is cached or it has been recycled. */
    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        ensureInit();
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            bitmaps.remove(key);
            return null;
        }
        return bitmap;
    }

    public void putBitmap(Bitmap bitmap, String key) {
        if (bitmap == null || key == null) {
            return;
        }
        ensureInit();
        bitmaps.put(key, bitmap);
    }

    /** Records that view viewIndex waits for the conversion of path. */
    public void addWaiting(int viewIndex, String path) {
        Set<Integer> views = waitingViews.get(path);
        if (views == null) {
            views = ConcurrentHashMap.newKeySet();
            Set<Integer> previous = waitingViews.putIfAbsent(path, views);
            if (previous != null) {
                views = previous;
            }
        }
        views.add(viewIndex);
    }

    /**
     * Converts the picture at path (of picture type type) to a PNG file of width x height pixels,
     * once per path, and returns the PNG's path; "Fail" when it cannot be decoded or written.
     */
    public String convertPicture(int viewIndex, byte type, String path, int width, int height, boolean loading) {
        String done = convertedPaths.get(path);
        if (done != null && new File(done).exists()) {
            return done;
        }
        waitingPaths.add(path);
        addWaiting(viewIndex, path);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Halves the decoded size while it stays at least twice the target.
            while (width > 0 && height > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width
                    && bounds.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            if (decoded == null) {
                Log.w("PictureCache", "cannot decode picture of type " + type + ": " + path);
                return "Fail";
            }
            Bitmap scaled = width > 0 && height > 0 ? Bitmap.createScaledBitmap(decoded, width, height, true) : decoded;
            if (!convertFolder.isDirectory() && !convertFolder.mkdirs()) {
                return "Fail";
            }
            File out = new File(convertFolder, Integer.toHexString(path.hashCode()) + "_" + width + "x" + height + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            if (scaled != decoded) {
                decoded.recycle();
            }
            putBitmap(scaled, out.getPath());
            convertedPaths.put(path, out.getPath());
            return out.getPath();
        } catch (IOException | RuntimeException e) {
            Log.w("PictureCache", "convertPicture failed: " + path, e);
            return "Fail";
        } finally {
            waitingPaths.remove(path);
            waitingViews.remove(path);
        }
    }

    /** Halves the cache, dropping the bitmaps used least recently. */
    public synchronized void trimCache() {
        if (bitmaps != null) {
            bitmaps.trimToSize(bitmaps.size() / 2);
        }
    }

    public synchronized boolean hasCachedBitmaps() {
        return bitmaps != null && bitmaps.size() > 0;
    }

    public synchronized void clearBitmaps() {
        if (bitmaps != null) {
            bitmaps.evictAll();
        }
    }
}
