/*
 * Analytics listener that forwards every event with a non-null origin whose name is not in
 * EventNames.excluded, packing name, timestamp and params into a Bundle sent with code 3 to the
 * holder's EventSink.
 */
package app.analytics3;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class ForwardingEventListener implements AppMeasurementSdk.OnEventListener {
    public final SinkHolder sink;

    public ForwardingEventListener(SinkHolder sink) {
        this.sink = sink;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestampInMillis) {
        if (origin != null) {
            if (EventNames.excluded.contains(name)) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putLong("timestampInMillis", timestampInMillis);
            bundle.putBundle("params", params);
            this.sink.sink.send(3, bundle);
        }
    }
}
