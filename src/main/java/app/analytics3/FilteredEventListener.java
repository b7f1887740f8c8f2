/*
 * Analytics listener that passes on only events whose name is in the sink's eventNames set,
 * sending each to the EventSink with code 2 as a Bundle holding just the mapped event name.
 */
package app.analytics3;

import collections.TypedReference;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.measurement.internal.zziq;
import com.google.android.gms.measurement.internal.zzkq;

public final class FilteredEventListener implements AppMeasurementSdk.OnEventListener {
    public final FilteredEventSink sink;

    public FilteredEventListener(FilteredEventSink sink) {
        this.sink = sink;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestampInMillis) {
        FilteredEventSink filteredSink = this.sink;
        // eventNames must be set before events arrive; a null set throws NullPointerException
        // here.
        if (!filteredSink.eventNames.contains(name)) {
            return;
        }
        Bundle bundle = new Bundle();
        TypedReference<String> excludedNames = EventNames.excluded;
        String mappedName = zzkq.a(name, zziq.c, zziq.a);
        // When zzkq.a returns null for the name, the raw name is sent instead.
        bundle.putString("events", mappedName != null ? mappedName : name);
        filteredSink.sink.send(2, bundle);
    }
}
