/*
 * Static one-line wrappers over platform calls. They look up the FCM fallback notification
 * channel, switch a channel's vibration and badge, set a job's battery constraint and register a
 * receiver. They also clip a canvas, set an autofill type and create an audio-focus builder. No
 * state is shared between them.
 */
package app.compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.AudioFocusRequest;
import android.view.ViewStructure;

public final class NotificationJobCompat {
    public static NotificationChannel getFcmFallbackChannel(NotificationManager notificationManager) {
        // Returns null if no channel with this id has been created;
        // PlatformCompat.createFcmFallbackChannel uses the same id.
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static AudioFocusRequest.Builder createAudioFocusBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    public static void enableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void requireBatteryNotLow(JobInfo.Builder builder, boolean required) {
        builder.setRequiresBatteryNotLow(required);
    }

    public static void registerBroadcastReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED, the value that other helpers pass by name.
        context.registerReceiver(broadcastReceiver, intentFilter, 4);
    }

    public static void clipOutRectangle(Canvas canvas, RectF rectF) {
        // Removes the rectangle from the current clip, so later drawing on this canvas leaves that
        // area untouched.
        canvas.clipOutRect(rectF);
    }

    public static void setAutofillTextType(ViewStructure viewStructure) {
        // Autofill type 1 is View.AUTOFILL_TYPE_TEXT.
        viewStructure.setAutofillType(1);
    }

    public static void disableBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }
}
