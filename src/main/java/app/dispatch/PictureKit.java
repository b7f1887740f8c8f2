/*
 * Draws picture bitmaps onto a Canvas for a ReaderControl, taking them from the control's picture
 * cache or decoding them, then applying color keying, alpha, a color-matrix filter, rotation,
 * cropping or duotone recoloring before scaling into the target box. drawPictureWithFallback wraps
 * drawPicture and writes its string result back into the Label: "Fail" clears the path, and any
 * other non-null string becomes the new path. One shared instance holds the base Paint, a
 * two-thread executor, a main-looper Handler and concurrent maps that de-duplicate async loads and
 * coalesce cache trims per control. Static helpers compute sample sizes, rewrite pixels for
 * duotone and transparency, and decode uncompressed 8-bit RGB/RGBA TIFF files.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.spw.system.ReaderControl;

import app.render.DefaultOptions;
import effect.CropRect;
import effect.EffectParams;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PictureKit {
    /**
     * Fixed at false, so isEnabled depends only on the mutable enabled field.
     */
    public final boolean forceEnabled = false;
    public static final int MAX_PIXELS = 1024 * 1024; // 像素总量低于此值时按比例放大
    public static final int MAX_SCALE = 3; // 放大倍数上限
    /**
     * Shared instance; callers that go through it share its Paint, executor, Handler and maps.
     */
    public static final PictureKit INSTANCE = new PictureKit();
    /** The same instance, under the name the Kotlin renderers read. */
    public static final PictureKit instance = INSTANCE;
    /**
     * Base paint with anti-aliasing on; drawPicture clears its filter and then draws with a
     * per-call copy, so per-picture effects never land on this object.
     */
    public final Paint paint = new Paint();
    /**
     * Paths whose async load has been started; putIfAbsent in loadPictureAsync lets only the first
     * caller for a path submit a task.
     */
    public final ConcurrentHashMap<String, Boolean> loadingKeys = new ConcurrentHashMap<>();
    /**
     * Two worker threads, so at most two LoadTask jobs decode at once and the rest queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Bound to the main looper, so the delayed trim tasks run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one pending trim Runnable per control; scheduleDelayedTask cancels and replaces the
     * entry, so a burst of calls ends in one trim 80 ms after the last call.
     */
    public final ConcurrentHashMap<ReaderControl, Runnable> pendingReleases = new ConcurrentHashMap<>();
    /**
     * Per-path time in milliseconds that loadPictureAsync compares against the clock to skip a new
     * load within 800 ms of the recorded one.
     */
    public final ConcurrentHashMap<String, Long> lastLoadTimes = new ConcurrentHashMap<>();
    /**
     * When false, drawPicture still draws bitmaps already in the cache but returns null without
     * loading anything for a cache miss.
     */
    public boolean enabled = true;

    public final boolean isEnabled() {
        return forceEnabled || enabled;
    }

    public PictureKit() {
        paint.setAntiAlias(true);
    }

    /**
     * 按效果参数为paint设置颜色过滤（duotone 不在此处理）
     */
    public static void applyColorEffect(Paint p, EffectParams effect) {
        // A null effect leaves the paint untouched. When both duotone colors are set, only a log
        // line is written and no filter is set, because drawPicture recolors the pixels itself
        // instead.
        if (effect != null) {
            Integer darkColor = effect.duotoneDark;
            Integer lightColor = effect.duotoneLight;
            if (darkColor != null && lightColor != null) {
                Log.d("PictureKit",
                        "Duotone effect will be applied in drawPicture - dark: " + Integer.toHexString(darkColor.intValue())
                        + ", light: " + Integer.toHexString(lightColor.intValue()));
            } else {
                // Starts as the identity matrix, so with no threshold, grayscale or adjustment the
                // filter set at the end leaves colors unchanged.
                ColorMatrix colorMatrix = new ColorMatrix();
                Float threshold = effect.threshold;
                // Threshold takes precedence over grayscale; the two are never combined.
                if (threshold != null) {
                    // 灰度放大后减去阈值，实现黑白二值化
                    float offset = threshold * -256.0F;
                    colorMatrix.set(new float[]{79.0016F, 156.0064F, 20.992F, 0.0F, offset, 79.0016F, 156.0064F, 20.992F, 0.0F, offset,
                            79.0016F, 156.0064F, 20.992F, 0.0F, offset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                } else {
                    Boolean grayscale = effect.grayscale;
                    if (grayscale != null && grayscale) {
                        colorMatrix.set(new float[]{0.3086F, 0.6094F, 0.082F, 0.0F, 0.0F, 0.3086F, 0.6094F, 0.082F, 0.0F,
                                0.0F, 0.3086F, 0.6094F, 0.082F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    }
                }
                // The adjustment matrices are preConcat onto the base, so they act on the input
                // colors first and the grayscale or threshold rows then run on the adjusted
                // values.
                Float brightness = effect.brightness;
                Float contrast = effect.contrast;
                // With both set, channels are scaled by contrast and shifted by brightness with no
                // recentering: contrast 1.5 and brightness 20 map 100 to 170.
                if (brightness != null && contrast != null) {
                    ColorMatrix adjustMatrix = new ColorMatrix();
                    // intValue truncates the brightness, so 20.7 adds 20 to each channel.
                    float offset = brightness.intValue();
                    float scale = contrast;
                    adjustMatrix.set(new float[]{scale, 0.0F, 0.0F, 0.0F, offset, 0.0F, scale, 0.0F, 0.0F, offset, 0.0F,
                            0.0F, scale, 0.0F, offset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    colorMatrix.preConcat(adjustMatrix);
                } else if (brightness != null) {
                    // Brightness alone is a pure shift of R, G and B; alpha passes through
                    // unchanged.
                    ColorMatrix adjustMatrix = new ColorMatrix();
                    float offset = brightness.intValue();
                    adjustMatrix.set(new float[]{1.0F, 0.0F, 0.0F, 0.0F, offset, 0.0F, 1.0F, 0.0F, 0.0F, offset, 0.0F, 0.0F, 1.0F,
                            0.0F, offset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    colorMatrix.preConcat(adjustMatrix);
                } else if (contrast != null) {
                    ColorMatrix adjustMatrix = new ColorMatrix();
                    float scale = contrast;
                    // Contrast alone pivots around 128 because the offset (1−s)·128 keeps 128
                    // fixed: with s = 2 the offset is −128, so 100 maps to 72 and 200 to 272,
                    // clamped to 255.
                    float offset = (1.0F - scale) * 128.0F;
                    adjustMatrix.set(new float[]{scale, 0.0F, 0.0F, 0.0F, offset, 0.0F, scale, 0.0F, 0.0F, offset, 0.0F,
                            0.0F, scale, 0.0F, offset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                    colorMatrix.preConcat(adjustMatrix);
                }
                // Set even when no branch changed the matrix, which replaces any earlier color
                // filter on p.
                p.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
    }

    /**
     * Reads only the bounds, then doubles the sample size while both halved dimensions divided by
     * it still reach the target: 4000×3000 for 1000×700 goes 1→2→4 and stops, giving 4 and a
     * decoded 1000×750. If the bounds cannot be read, the out sizes are -1 and the result stays 1.
     */
    public static int calculateSampleSize(String path, float reqWidth, float reqHeight) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        int sampleSize = 1;
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, boundsOptions);
        int targetWidth = (int) reqWidth;
        int targetHeight = (int) reqHeight;
        int outHeight = boundsOptions.outHeight;
        int outWidth = boundsOptions.outWidth;
        if (outHeight > targetHeight || outWidth > targetWidth) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;
            while (halfHeight / sampleSize >= targetHeight && halfWidth / sampleSize >= targetWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * 按亮度在深色与浅色之间插值生成双色调位图
     */
    public static Bitmap createDuotoneBitmap(Bitmap bitmap, int darkColor, int lightColor) {
        // A recycled source gives null, and drawPicture then draws the original bitmap instead.
        if (bitmap.isRecycled()) {
            return null;
        }
        try {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            // The result is a new ARGB_8888 bitmap; the source is only read.
            Bitmap result = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
            int darkRed = Color.red(darkColor);
            int darkGreen = Color.green(darkColor);
            int darkBlue = Color.blue(darkColor);
            int lightRed = Color.red(lightColor);
            int lightGreen = Color.green(lightColor);
            int lightBlue = Color.blue(lightColor);
            int pixelCount = bmpWidth * bmpHeight;
            int[] pixels = new int[pixelCount];
            bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
            for (int idx = 0; idx < pixelCount; idx++) {
                int pixel = pixels[idx];
                int alpha = Color.alpha(pixel);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                // Rec. 601 luma weights scaled to 0..1, so pure red gives 0.299 and lands 29.9% of
                // the way from the dark color to the light one.
                float luminance = (Color.blue(pixel) * 0.114F + (green * 0.587F + red * 0.299F)) / 255.0F;
                // The clamps keep the interpolation factor within 0..1 so the channel math stays
                // between the two colors.
                if (luminance < 0.0F) {
                    luminance = 0.0F;
                }
                if (luminance > 1.0F) {
                    luminance = 1.0F;
                }
                // Alpha is carried over; each channel is linearly interpolated and truncated, so
                // dark 0, light 200 and luma 0.5 give 100.
                pixels[idx] = Color.argb(alpha, (int) ((lightRed - darkRed) * luminance + darkRed),
                        (int) ((lightGreen - darkGreen) * luminance + darkGreen),
                        (int) ((lightBlue - darkBlue) * luminance + darkBlue));
            }
            result.setPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
            return result;
        } catch (OutOfMemoryError e) {
            // OOM is caught separately so a failed allocation only logs and returns null, and the
            // caller falls back to the source bitmap.
            Log.e("PictureKit", "OutOfMemoryError when creating duotone bitmap", e);
            return null;
        } catch (Exception e) {
            Log.e("PictureKit", "Error creating duotone bitmap", e);
            return null;
        }
    }

    /**
     * 将与指定颜色各通道相差不超过10的像素置为透明
     */
    public static Bitmap makeColorTransparent(Bitmap bitmap, int color) {
        // A recycled input gives null, which drawPicture treats as "keep the current bitmap".
        if (!bitmap.isRecycled()) {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            int[] pixels = new int[bmpWidth * bmpHeight];
            bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
            for (int y = 0; y < bmpHeight; y++) {
                for (int x = 0; x < bmpWidth; x++) {
                    int idx = y * bmpWidth + x;
                    int pixel = pixels[idx];
                    // Compares RGB only and ignores alpha; keying white 0xFFFFFF also clears
                    // 0xF5F5F5 (each channel 10 away) but keeps 0xF4FFFF (red 11 away).
                    if (Math.abs((color >> 16 & 0xff) - (pixel >> 16 & 0xff)) <= 10
                            && Math.abs((color >> 8 & 0xff) - (pixel >> 8 & 0xff)) <= 10
                            && Math.abs((color & 0xff) - (pixel & 0xff)) <= 10) {
                        // 0 is fully transparent black.
                        pixels[idx] = 0;
                    }
                }
            }
            // The new bitmap is ARGB_4444, so every kept color is reduced to 4 bits per channel;
            // the input bitmap itself is not changed.
            return Bitmap.createBitmap(pixels, bmpWidth, bmpHeight, Bitmap.Config.ARGB_4444);
        }
        return null;
    }

    /**
     * Debounces cache trimming per control: each call cancels that control's pending trim and
     * posts a new one 80 ms later on the main thread.
     */
    public final void scheduleDelayedTask(final ReaderControl control) {
        if (control == null) {
            return;
        }
        // Removing the earlier callback first is what makes repeated calls coalesce instead of
        // trimming once per call.
        Runnable previousTask = pendingReleases.get(control);
        if (previousTask != null) {
            mainHandler.removeCallbacks(previousTask);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Settings and cache are checked when the task runs, 80 ms after scheduling, not
                // when it is posted.
                if (control.getSettings() != null && control.getSettings().getPictureCache() != null) {
                    control.getSettings().getPictureCache().trimCache();
                }
                // Drops the map entry so the map does not keep a reference to the control after
                // its trim has run.
                pendingReleases.remove(control);
            }
        };
        pendingReleases.put(control, task);
        mainHandler.postDelayed(task, 80);
    }

    /**
     * Crop fields are fractions trimmed from each edge of the bitmap, and the remaining region is
     * stretched to fill the target box. Example: a 1000×800 bitmap with crop left 0.1, right 0.2,
     * top 0, bottom 0.25 keeps 100..800 × 0..600; into a 350×300 box the scale is 0.5 both ways
     * and the translation moves the image 50 px left.
     */
    public final void drawCropped(Canvas canvas, float bitmapLeft, float bitmapTop, float bitmapScaledWidth, float bitmapScaledHeight, Bitmap bitmap, CropRect crop, Paint p) {
        // With no crop nothing is drawn here, so callers check crop before choosing this path.
        if (crop == null)
            return;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int left = (int) (bmpWidth * crop.left);
        int top = (int) (bmpHeight * crop.top);
        int right = (int) (bmpWidth * (1 - crop.right));
        int bottom = (int) (bmpHeight * (1 - crop.bottom));
        Rect clipRect = new Rect(left, top, right, bottom);
        // Clamped to the bitmap bounds, so a negative crop fraction, which reaches outside the
        // image, still clips to real pixels only.
        Rect validRect = new Rect(
            left < 0 ? 0 : left,
            top < 0 ? 0 : top,
            right < bmpWidth ? right : bmpWidth,
            bottom < bmpHeight ? bottom : bmpHeight
        );
        // save/restore confines the clip below to this one draw.
        canvas.save();
        Matrix m = new Matrix();
        float scaleX = bitmapScaledWidth / clipRect.width();
        float scaleY = bitmapScaledHeight / clipRect.height();
        m.postScale(scaleX, scaleY);
        float cropLeftScaled = clipRect.left * scaleX;
        float cropTopScaled = clipRect.top * scaleY;
        m.postTranslate(bitmapLeft - cropLeftScaled, bitmapTop - cropTopScaled);
        // When the crop starts before the bitmap edge, cropLeftScaled is negative and the clip is
        // pushed right by that amount, so the empty margin stays undrawn; the clip width comes
        // from the clamped rectangle.
        float clipLeft = bitmapLeft - (cropLeftScaled >= 0 ? 0f : cropLeftScaled);
        float clipTop = bitmapTop - (cropTopScaled >= 0 ? 0f : cropTopScaled);
        float clipRight = bitmapLeft - (cropLeftScaled >= 0 ? 0f : cropLeftScaled) + validRect.width() * scaleX;
        float clipBottom = bitmapTop - (cropTopScaled >= 0 ? 0f : cropTopScaled) + validRect.height() * scaleY;
        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
        canvas.drawBitmap(bitmap, m, p);
        canvas.restore();
    }

    /**
     * 绘制图片，并上色
     * @return null 如无需后续操作， "Fail" 绘制失败， 其他字符串为转换后的文件路径，回写meta.path
     */
    public final String drawPicture(Canvas canvas, final ReaderControl control, int viewIndex, Label meta, BitmapFactory.Options options, float left, float top, float density, float width, float height, EffectParams effect) {
        DefaultOptions defaultOptions = DefaultOptions.INSTANCE;
        // Clears the filter left from an earlier call before the paint is copied for this draw.
        paint.setColorFilter(null);
        Bitmap bitmap = null;

        try {
            String path = meta.path;
            byte type = meta.type;
            // A cache hit skips all loading and goes straight to the effect and draw steps.
            bitmap = control.getSettings().getPictureCache().getBitmap(path);
            if (bitmap != null) {
                //从缓存获取
            } else {
                if (!isEnabled())
                    return null;
                PictureCache cache = control.getSettings().getPictureCache();
                // The cache is initialized before waitingPaths is read.
                cache.ensureInit();
                // If the path is already waiting, this view index is registered with the cache and
                // the call returns without drawing.
                if (cache.waitingPaths.contains(path)) {
                    // 已在等待中，登记后返回
                    control.getSettings().getPictureCache().addWaiting(viewIndex, path);
                    return null;
                } else if (type == 3 || type == 2) {
                    // 需转换格式的图片，按目标尺寸转换并返回新路径
                    if (control.isLoading()) {
                        control.getSettings().getMainFrame();
                    }
                    // The target size is first taken in density-independent units.
                    int expectedWidth = (int)(width / density);
                    int expectedHeight = (int)(height / density);
                    int p = expectedWidth * expectedHeight;
                    // Small targets are scaled up toward MAX_PIXELS: 400×300 px at density 2 gives
                    // 200×150 = 30000 px; the integer quotient 1048576/30000 is 34, sqrt(34) ≈
                    // 5.83 is capped at 3, so the request becomes 600×450.
                    if (p < MAX_PIXELS) {
                        double s = Math.sqrt(MAX_PIXELS / p);
                        if (s > MAX_SCALE)
                            s = MAX_SCALE;
                        expectedWidth = (int)Math.round(expectedWidth * s);
                        expectedHeight = (int)Math.round(expectedHeight * s);
                    }
                    // The conversion result is returned as is; drawPictureWithFallback stores any
                    // string other than "Fail" as the new path.
                    String result = control.getSettings().getPictureCache().convertPicture(viewIndex, type, path, expectedWidth, expectedHeight, control.isLoading());
                    if (control.isLoading()) {
                        control.getSettings().getMainFrame();
                        control.postMessage(-0x10000000, null);
                    }
                    return result;
                }
                // On the main thread the decode is handed to loadPictureAsync, with the path as
                // both path and key, and nothing is drawn this time.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    // 主线程上异步加载，先返回null
                    loadPictureAsync(path, path, type, control, width, height);
                    return null;
                } else {
                    try {
                        // 非主线程直接解码并放进缓存
                        int sampleSize = calculateSampleSize(path, width, height);
                        if (sampleSize > 1) {
                            if (options == null) {
                                options = new BitmapFactory.Options();
                            }
                            if (options.inSampleSize < sampleSize) {
                                options.inSampleSize = sampleSize;
                            }
                        }
                        bitmap = BitmapFactory.decodeFile(path, options);
                        // A failed decode returns null rather than "Fail", so meta.path is kept
                        // and a later draw can try again.
                        if (bitmap == null) {
                            if (control.isLoading()) {
                                control.getSettings().getMainFrame();
                            }
                            if (control.isLoading()) {
                                control.getSettings().getMainFrame();
                                control.postMessage(-0x10000000, null);
                            }
                            return null;
                        } else {
                            // Cached under the path so the next call for it hits the cache lookup
                            // above.
                            control.getSettings().getPictureCache().putBitmap(bitmap, path);
                        }
                    } catch (Exception e) {
                        // An exception while decoding yields "Fail", which makes
                        // drawPictureWithFallback clear meta.path.
                        return "Fail";
                    }
                }
            }

            // The two flags mark bitmaps created by this call; only those are recycled at the end,
            // while the cached bitmap is left alone.
            boolean bitmapInvert = false;
            boolean bitmapRotated = false;

            // Effects go on this copy, so alpha and color filters do not carry over to the shared
            // paint or the next picture.
            Paint bitmapPaint = new Paint(paint);

            // 透明化处理
            if (effect != null && effect.transparentColor != null) {
                int transparentColor = effect.transparentColor;
                // makeColorTransparent returns a new ARGB_4444 copy, so the cached bitmap is left
                // unchanged.
                Bitmap transparentBitmap = makeColorTransparent(bitmap, transparentColor);
                if (transparentBitmap != null) {
                    bitmap = transparentBitmap;
                    bitmapInvert = true;
                }
            }

            // 在EffectParams设置的alpha传递给paint
            if(effect != null)
                if (effect.alpha != null)
                    bitmapPaint.setAlpha(effect.alpha);

            // duotone另行生成位图，不使用ColorMatrix
            if (effect == null || effect.duotoneDark == null || effect.duotoneLight == null) {
                applyColorEffect(bitmapPaint, effect);
            }

            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);

            // 自动旋转处理
            Bitmap rotatedXBitmap = bitmap;
            // Rotation is skipped for angle 0 and for a recycled source.
            if (meta.rotation != 0 && !bitmap.isRecycled()) {
                float angle = meta.rotation;

                Matrix matrix = new Matrix();

                matrix.postRotate(angle);
                rotatedXBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);

                // createBitmap can hand back the source itself, so a rotated copy is counted only
                // when it is a different object.
                if (rotatedXBitmap != null && rotatedXBitmap != bitmap) {
                    // The transparent copy belongs to this call and is no longer needed once the
                    // rotated copy exists; the cached original is not recycled here.
                    if (bitmapInvert && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmapRotated = true;
                } else {
                    rotatedXBitmap = bitmap;
                    bitmapRotated = false;
                }
            }

            // A recycled bitmap is skipped: nothing is drawn and the method still returns null.
            if (!rotatedXBitmap.isRecycled()) {
                Integer darkColor = (effect != null) ? effect.duotoneDark : null;
                Integer lightColor = (effect != null) ? effect.duotoneLight : null;
                if (darkColor == null || lightColor == null) {
                    if (effect != null && effect.crop != null) {
                        drawCropped(canvas, left, top, width, height, rotatedXBitmap, effect.crop, bitmapPaint);
                    } else {
                        Matrix finalMatrix = new Matrix();
                        // Scales each axis separately to fill the box, so the aspect ratio follows
                        // the box, not the bitmap.
                        finalMatrix.postScale(width/rotatedXBitmap.getWidth(), height/rotatedXBitmap.getHeight());
                        finalMatrix.postTranslate(left, top);
                        canvas.drawBitmap(rotatedXBitmap, finalMatrix, bitmapPaint);
                    }
                } else {
                    // duotone特殊处理：按亮度在深色与浅色之间插值
                    // 避免重复创建duotone缓存
                    String picturePath = meta.path;
                    // A cache key is built only when the cache is reachable and the path is not
                    // null; without a key the duotone bitmap is made again on every call.
                    String baseKey = (control.getSettings() != null && control.getSettings().getPictureCache() != null && picturePath != null) ? picturePath : null;
                    // The key joins the path with both colors in hex, so each color pair gets its
                    // own cache entry.
                    String duotoneKey = baseKey != null ? (baseKey + "#duotone:" + Integer.toHexString(darkColor) + ":" + Integer.toHexString(lightColor)) : null;
                    Bitmap duotone = null;
                    if (duotoneKey != null) {
                        duotone = control.getSettings().getPictureCache().getBitmap(duotoneKey);
                        // A recycled cache entry counts as a miss and is rebuilt.
                        if (duotone != null && duotone.isRecycled()) {
                            duotone = null;
                        }
                    }
                    if (duotone == null) {
                        // Built from the rotated and color-keyed bitmap, so those steps are part
                        // of the cached result.
                        duotone = createDuotoneBitmap(rotatedXBitmap, darkColor, lightColor);
                        if (duotone != null && !duotone.isRecycled() && duotoneKey != null &&
                            control.getSettings() != null && control.getSettings().getPictureCache() != null) {
                            control.getSettings().getPictureCache().putBitmap(duotone, duotoneKey);
                        }
                    }

                    // If the duotone bitmap cannot be built, the original is drawn unfiltered
                    // except for alpha.
                    if (duotone == null || duotone.isRecycled()) {
                        // 若duotone生成失败，继续使用原图
                        Matrix finalMatrix = new Matrix();
                        finalMatrix.postScale(width/rotatedXBitmap.getWidth(), height/rotatedXBitmap.getHeight());
                        finalMatrix.postTranslate(left, top);
                        canvas.drawBitmap(rotatedXBitmap, finalMatrix, bitmapPaint);
                    } else {
                        // 此处另一线程可并发recycle或Cache淘汰，drawBitmap可能抛错
                        try {
                            Matrix finalMatrix = new Matrix();
                            finalMatrix.postScale(width/duotone.getWidth(), height/duotone.getHeight());
                            finalMatrix.postTranslate(left, top);
                            if (effect.crop != null) {
                                drawCropped(canvas, left, top, width, height, duotone, effect.crop, bitmapPaint);
                            } else {
                                canvas.drawBitmap(duotone, finalMatrix, bitmapPaint);
                            }
                        } catch (RuntimeException e) {
                            // 已被回收则跳过，本次不出图
                            Log.w("PictureKit", "drawBitmap duotone failed (bitmap may be recycled by another thread)", e);
                        }
                    }
                }
            }

            // Recycles only the temporary copies: with neither flag set, rotatedXBitmap is the
            // cached bitmap and stays alive.
            if (bitmapInvert || bitmapRotated) {
                if (!rotatedXBitmap.isRecycled()) {
                    rotatedXBitmap.recycle();
                }
            }
            // null means the draw is done (or skipped) and meta needs no change.
            return null;
        } catch (Exception e) {
            // Any exception during effects or drawing becomes "Fail".
            return "Fail";
        } catch (OutOfMemoryError f) {
            // 仅在主线程捕获 OOM 时清理缓存后重试
            if (Looper.myLooper() == Looper.getMainLooper() && control != null) {
                try {
                    if (control.getSettings() != null && control.getSettings().getPictureCache() != null
                            && control.getSettings().getPictureCache().hasCachedBitmaps()) {
                        control.getSettings().getPictureCache().clearBitmaps();
                        return drawPicture(canvas, control, viewIndex, meta, options, left, top, density, width, height, effect);
                    }
                } catch (Throwable t) {
                    Log.w("PictureKit", "OOM handling: skip clearBitmap due to error: " + t.getMessage());
                }
            }
            // 加倍采样率后重试
            if (options == null) {
                options = new BitmapFactory.Options();
                options.inSampleSize = 2;
            } else {
                int nextSampleSize = options.inSampleSize * 2;
                options.inSampleSize = nextSampleSize <= 0 ? 32 : nextSampleSize;
            }
            if (options.inSampleSize > 32) {
                Log.w("PictureKit", "OOM handling: reach max sampleSize=" + options.inSampleSize + ", give up drawing. viewIndex=" + viewIndex);
                return "Fail";
            }
            return drawPicture(canvas, control, viewIndex, meta, options, left, top, density, width, height, effect);
        }
    }

    /**
     * Entry point for renderers: draws the picture and records its outcome in meta, so later draws
     * follow the changed path.
     */
    public final void drawPictureWithFallback(Canvas canvas, ReaderControl control, int viewIndex, Label meta, float left, float top, float density, float width, float height, EffectParams effect) {
        // Nothing is drawn for a missing label or path.
        if (meta == null || meta.path == null) return;
        String fail = drawPicture(canvas, control, viewIndex, meta, null, left, top, density, width, height, effect);
        if (fail != null) {
            // "Fail" is matched case-insensitively; clearing the path stops later draws of this
            // label.
            if (fail.equalsIgnoreCase("Fail")) {
                meta.path = null;
            } else {
                // Any other string is the converted file; type 6 keeps the next draw out of the
                // type 2 and 3 conversion branch.
                meta.type = 6;
                meta.path = fail;
            }
        }
    }

    /**
     * Reads an unsigned 16-bit value from two bytes in the given order: bytes 0x2A 0x00 read
     * little-endian give 42. At end of file read() returns -1, which masks to 0xFF.
     */
    public static int readShort(RandomAccessFile raf, boolean littleEndian) throws IOException {
        int b1 = raf.read();
        int b2 = raf.read();
        return littleEndian ? ((b2 & 0xFF) << 8) | (b1 & 0xFF) : (((b1 & 0xFF) << 8) | (b2 & 0xFF));
    }

    /**
     * Same as readShort for 32 bits; a set top bit yields a negative int, which the offset check
     * in decodeTiff rejects.
     */
    public static int readInt(RandomAccessFile raf, boolean littleEndian) throws IOException {
        int b1 = raf.read();
        int b2 = raf.read();
        int b3 = raf.read();
        int b4 = raf.read();
        return littleEndian ? ((b4 & 0xFF) << 24) | ((b3 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b1 & 0xFF)
                             : (((b1 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b3 & 0xFF) << 8) | (b4 & 0xFF));
    }

    /**
     * 解码未压缩的 8 位 RGB/RGBA TIFF
     */
    public static Bitmap decodeTiff(int inSampleSize, String filePath) {
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "r")) {
            // Files under 16 bytes cannot hold the header and a directory, so they are rejected
            // early.
            if (raf.length() < 16) return null;
            int b0 = raf.read();
            int b1 = raf.read();
            // TIFF files begin with the byte-order mark "II" (little-endian) or "MM" (big-endian).
            if (!((b0 == 0x49 && b1 == 0x49) || (b0 == 0x4D && b1 == 0x4D))) return null;
            boolean littleEndian = (b0 == 0x49);
            // 42 is the TIFF identifier that follows the byte-order mark.
            if (readShort(raf, littleEndian) != 42) return null;
            int ifdOffset = readInt(raf, littleEndian);
            // The first directory must lie after the 8-byte header and inside the file.
            if (ifdOffset < 8 || ifdOffset >= raf.length()) return null;
            raf.seek(ifdOffset);
            int entryCount = readShort(raf, littleEndian);
            // Directories that are empty or list more than 200 entries are rejected.
            if (entryCount <= 0 || entryCount > 200) return null;
            int compression = -1; // 无 Compression 标签时不解码
            int bitsPerSample = 8;
            int samplesPerPixel = 3; // 默认按 RGB
            int width = 0, height = 0;
            int stripOffsets = -1;
            int rowsPerStrip = 0;
            int stripCount = 1;
            int stripOffsetType = 3; // 默认 SHORT
            for (int i = 0; i < entryCount; i++) {
                // Each entry is 12 bytes and follows the 2-byte entry count.
                long entryPos = ifdOffset + 2 + 12L * i;
                raf.seek(entryPos);
                int tag = readShort(raf, littleEndian);
                int type = readShort(raf, littleEndian);
                int count = readInt(raf, littleEndian);
                // A SHORT with count 1 or 2 sits inline in the first 2 bytes of the value field;
                // everything else is read as 4 bytes, either a value or an offset to an array.
                int valueOrOffset = (type == 3 && count <= 2) ? readShort(raf, littleEndian) : readInt(raf, littleEndian);
                switch (tag) {
                    case 256: width = valueOrOffset; break; // ImageWidth
                    case 257: height = valueOrOffset; break; // ImageLength
                    case 258: // BitsPerSample (可能是数组)
                        // For per-channel arrays only the first entry is read, so every channel is
                        // assumed to share that bit depth.
                        if (type == 3 && count > 2) {
                            raf.seek(valueOrOffset);
                            bitsPerSample = readShort(raf, littleEndian);
                        } else if (type == 4 && count > 1) {
                            raf.seek(valueOrOffset);
                            bitsPerSample = readInt(raf, littleEndian);
                        } else {
                            bitsPerSample = valueOrOffset;
                        }
                        break;
                    case 259: compression = valueOrOffset; break; // Compression
                    case 277: samplesPerPixel = valueOrOffset; break; // SamplesPerPixel
                    // Holds either the single strip's offset or, when count > 1, the offset of the
                    // offset array; the type says whether that array holds SHORTs or LONGs.
                    case 273: stripOffsets = valueOrOffset; stripCount = count; stripOffsetType = type; break; // StripOffsets
                    case 278: rowsPerStrip = valueOrOffset; break; // RowsPerStrip
                    default: break;
                }
            }
            // Only compression 1 (uncompressed) at 8 bits per sample is decoded.
            if (compression != 1 || (bitsPerSample != 8)) return null;
            if (width <= 0 || height <= 0) return null;
            if (!(samplesPerPixel == 3 || samplesPerPixel == 4)) return null;
            long fileLength = raf.length();
            // 未压缩像素数据必须完整存在于文件中
            if ((long) width * samplesPerPixel * height > fileLength) return null;
            if (stripCount < 1 || (long) stripCount * (stripOffsetType == 3 ? 2 : 4) > fileLength) return null;

            // Nearest-neighbour subsampling that keeps every sample-th row and column; 1001×600
            // with sample 2 gives 500×300, since the division drops the remainder.
            int sample = Math.max(1, inSampleSize);
            int outW = width / sample;
            int outH = height / sample;
            if (outW <= 0 || outH <= 0) return null;
            // A full source row is read for each output row, even when columns are skipped.
            int rowBytes = width * samplesPerPixel;
            byte[] rowBuf = new byte[rowBytes];
            Bitmap bmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            int[] px = new int[outW];
            if (stripCount == 1) {
                // 无 StripOffsets 数组，直接从 stripOffsets 处单条带读取
                for (int y = 0; y < outH; y++) {
                    // With one strip, rows are taken as contiguous from stripOffsets, so source
                    // row y·sample starts at y·sample·rowBytes past it.
                    long pos = (long) y * sample * rowBytes + stripOffsets;
                    raf.seek(pos);
                    raf.readFully(rowBuf);
                    // off advances by sample pixels, so output column x reads source column
                    // x·sample.
                    for (int x = 0, off = 0; x < outW; x++, off += sample * samplesPerPixel) {
                        int r = rowBuf[off] & 0xFF;
                        int g = rowBuf[off + 1] & 0xFF;
                        int b = rowBuf[off + 2] & 0xFF;
                        // RGB images get alpha 255; RGBA images keep the fourth sample as alpha.
                        int a = (samplesPerPixel == 4) ? (rowBuf[off + 3] & 0xFF) : 0xFF;
                        px[x] = (a << 24) | (r << 16) | (g << 8) | b;
                    }
                    bmp.setPixels(px, 0, outW, 0, y, outW, 1);
                }
            } else {
                // 多条带：stripOffsets 指向偏移数组，按类型读取 stripCount 个偏移
                int[] offsets = new int[stripCount];
                // Reads all strip offsets first, then seeks to each strip in turn.
                raf.seek(stripOffsets);
                for (int s = 0; s < stripCount; s++) {
                    offsets[s] = (stripOffsetType == 3) ? readShort(raf, littleEndian) : readInt(raf, littleEndian);
                }
                // Without RowsPerStrip the whole image is treated as one strip.
                int rps = rowsPerStrip > 0 ? rowsPerStrip : height;
                // 累积行索引
                int outRow = 0;
                for (int s = 0; s < stripCount && outRow < outH; s++) {
                    int stripStart = s * rps;
                    int linesInStrip = Math.min(rps, height - stripStart);
                    for (int ly = 0; ly < linesInStrip && outRow < outH; ly++) {
                        // Keeps only rows whose index in the whole image is a multiple of sample:
                        // with sample 2 and 5 rows per strip, strip 1 covers rows 5–9 and keeps ly
                        // 1 and 3, which are rows 6 and 8.
                        if ((stripStart + ly) % sample != 0) continue;
                        // Rows are addressed from the start of their own strip.
                        long pos = (long) ly * rowBytes + offsets[s];
                        raf.seek(pos);
                        raf.readFully(rowBuf);
                        for (int x = 0, off = 0; x < outW; x++, off += sample * samplesPerPixel) {
                            int r = rowBuf[off] & 0xFF;
                            int g = rowBuf[off + 1] & 0xFF;
                            int b = rowBuf[off + 2] & 0xFF;
                            int a = (samplesPerPixel == 4) ? (rowBuf[off + 3] & 0xFF) : 0xFF;
                            px[x] = (a << 24) | (r << 16) | (g << 8) | b;
                        }
                        bmp.setPixels(px, 0, outW, 0, outRow, outW, 1);
                        outRow++;
                    }
                }
            }
            return bmp;
        } catch (Throwable t) {
            // Any failure, including a short read or OOM, gives null instead of a partial bitmap.
            return null;
        }
    }

    /**
     * Starts a background decode for a path unless the path was loaded within the last 800 ms or a
     * load for it is already running.
     */
    public final void loadPictureAsync(String path, String key, byte type,
                                  ReaderControl control, float expectedWidth, float expectedHeight) {
        // Calls with a null path, key or control are ignored.
        if (path == null || key == null || control == null) return;
        Long lastLoad = lastLoadTimes.get(path);
        // The time check runs before the in-flight check, so a recently loaded path is skipped
        // without touching loadingKeys.
        if (lastLoad != null && System.currentTimeMillis() - lastLoad < 800) {
            return;
        }
        if (loadingKeys.putIfAbsent(path, Boolean.TRUE) != null) {
            return; // 已有同路径加载在进行，避免重复触发解码
        }
        // De-duplication is keyed by path, not key; the task receives this instance along with all
        // the request values.
        executor.execute(new LoadTask(this, type, key, expectedWidth, expectedHeight, path, control));
    }

}
