/*
 * Static one-line wrappers over platform and library calls. They read a font from styled
 * attributes, set bitmap decode color-space options and create the offline and FCM fallback
 * notification channels. They also load dex bytecode from memory, register receivers, set a
 * configuration's color mode, seek media exactly and turn on autofill for a text input layout. The
 * methods are independent and hold no state.
 */
package app.compat;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Typeface;
import android.media.MediaPlayer;

import com.google.android.material.textfield.TextInputLayout;

import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;


public final class PlatformCompat {
    public static Typeface getFont(TypedArray typedArray) {
        // Reads the font at index 1 of the array, so the TypedArray must have been obtained with
        // its font attribute in that position.
        return typedArray.getFont(1);
    }

    public static void setInPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        // Bitmaps decoded with these options aim for this color space.
        options.inPreferredColorSpace = colorSpace;
    }

    public static NotificationChannel createOfflineChannel(int importance) {
        // The id is fixed, so repeated calls describe the same channel.
        return new NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }

    public static NotificationChannel createFcmFallbackChannel(String name) {
        // Importance 3 is IMPORTANCE_DEFAULT; NotificationJobCompat.getFcmFallbackChannel looks up
        // this same id.
        return new NotificationChannel("fcm_fallback_notification_channel", name, 3);
    }

    public static InMemoryDexClassLoader createInMemoryDexLoader(ByteBuffer byteBuffer, ClassLoader classLoader) {
        // Classes are defined from the dex bytecode in the buffer, and class lookups go to the
        // given parent loader first.
        return new InMemoryDexClassLoader(byteBuffer, classLoader);
    }

    public static void enableBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(true);
    }

    public static void registerInstantAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED, which gives the same registration as
        // registerNonExportedReceiver.
        context.registerReceiver(receiver, intentFilter, 4);
    }

    public static void registerReceiverWithFlags(Context context, BroadcastReceiver receiver, IntentFilter intentFilter, int flags) {
        // The flags value is passed through unchanged.
        context.registerReceiver(receiver, intentFilter, flags);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // The value is stored as given and is read as the bits of Configuration's COLOR_MODE
        // constants.
        configuration.colorMode = colorMode;
    }

    public static void clearOutColorSpace(BitmapFactory.Options options) {
        // outColorSpace is an output that decoding fills, so clearing it removes any value a
        // previous decode with these options stored.
        options.outColorSpace = null;
    }

    /**
     * SEEK_CLOSEST seeks to the frame nearest the position, which need not be a sync frame.
     */
    public static void seekToClosest(MediaPlayer mediaPlayer, long positionMs) {
        // The position is in milliseconds.
        mediaPlayer.seekTo(positionMs, MediaPlayer.SEEK_CLOSEST);
    }

    public static void enableAutofill(TextInputLayout textInputLayout) {
        // 1 is View.IMPORTANT_FOR_AUTOFILL_YES.
        textInputLayout.setImportantForAutofill(1);
    }

    public static void registerNonExportedReceiver(Context context, BroadcastReceiver receiver, IntentFilter intentFilter) {
        context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }
}
