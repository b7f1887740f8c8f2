/*
 * Static helpers that build notification channels and audio-focus request builders, set a job's
 * storage constraint and register a receiver that other apps cannot reach. Each method is an
 * independent one-line wrapper with no shared state.
 */
package app.compat;

import android.app.NotificationChannel;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;


public final class AdChoices {
    public static NotificationChannel createUpdateChannel() {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH; the id and the user-visible name
        // are both "update".
        return new NotificationChannel("update", "update", 4);
    }

    public static NotificationChannel createScannerChannel(String channelId) {
        return new NotificationChannel(channelId, "SampleApp", 3);
    }

    public static AudioFocusRequest.Builder createTransientFocusBuilder() {
        // Focus gain 2 is AudioManager.AUDIOFOCUS_GAIN_TRANSIENT.
        return new AudioFocusRequest.Builder(2);
    }

    public static AudioFocusRequest.Builder createFocusBuilderFrom(AudioFocusRequest audioFocusRequest) {
        // The builder starts with the given request's settings, so a changed variant can be built
        // from an existing request.
        return new AudioFocusRequest.Builder(audioFocusRequest);
    }

    public static void requireStorageNotLow(JobInfo.Builder builder, boolean required) {
        // Only adds a constraint when required is true; false leaves storage level ignored.
        builder.setRequiresStorageNotLow(required);
    }

    public static void registerPrivateReceiver(Context context, BroadcastReceiver iPMiBroadcastReceiver, IntentFilter intentFilter) {
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        context.registerReceiver(iPMiBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static AudioFocusRequest.Builder createGainFocusBuilder() {
        // Focus gain 1 is AudioManager.AUDIOFOCUS_GAIN, a request with no set end, unlike the
        // transient builder above.
        return new AudioFocusRequest.Builder(1);
    }
}
