/*
 * Implements four unrelated callback interfaces with one class: a Task continuation, the billing
 * h_2, the ad T.b and a TabLayoutMediator tab configurer. Each callback casts target and payload
 * to the types it expects, so an instance works only for the callback it was built for.
 */
package app.zenmerex;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.inmobi.media.pb_2;
import com.inmobi.media.ub_2;
import com.my.target.H_2;
import com.my.target.T;
import com.my.target.ads.MyTargetView;

import tracking.AdErrorCode;
import tracking.AdEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFActivity;

import remote.RealtimeConnectionException;

import state.AppState;
import zalrorio.scan.pdf.scanner.free.R;

public final class CallbackHandler implements Continuation, com.android.billingclient.api.h_2, T.b,
        TabLayoutMediator.TabConfigurationStrategy {
    /**
     * then treats 0 as the connection-result case and every other value as the pending-task case;
     * the other three callbacks never read it.
     */
    public final int kind;// selects which callback behaviour applies
    public final Object target;// the target object
    public final Object payload;// data specific for target

    public CallbackHandler(final int kind, final Object target, final Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Runs after the connection task finishes. A failed task, or a getResponseCode that throws,
     * becomes an IOException that is only logged, and responseCode stays null. The finally block
     * always releases the connection through b and calls i(false) before it chooses between h and
     * g. Example: status 500 with d(500) false hands g an exception whose message ends 'HTTP
     * status code: 500'.
     */
    private Object handleFetchResult(final Task task) {
        final com.google.firebase.remoteconfig.internal.e_2 client = (com.google.firebase.remoteconfig.internal.e_2) this.target;
        final Task connectionTask = (Task) this.payload;
        HttpURLConnection httpURLConnection = null;
        Integer responseCode = null;
        try {
            if (!connectionTask.isSuccessful()) {
                throw new IOException(connectionTask.getException());
            }
            client.i(true);
            httpURLConnection = (HttpURLConnection) connectionTask.getResult();
            responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 200) {
                synchronized (client) {
                    client.c = 8;
                }
                client.o.e(com.google.firebase.remoteconfig.internal.d_2.f, 0);
                client.k(httpURLConnection).c();
            }
        } catch (IOException ex) {
            Log.d("FirebaseRemoteConfig", "Exception connecting to real-time RC backend. Retrying the connection...", ex);
        } finally {
            com.google.firebase.remoteconfig.internal.e_2.b(httpURLConnection);
            client.i(false);
            // no status at all counts as a failed connection attempt
            final boolean connectionFailed = responseCode == null
                    || com.google.firebase.remoteconfig.internal.e_2.d(responseCode);
            // A missing status, or one that d accepts, records the current time through l.
            if (connectionFailed) {
                client.l(new Date(System.currentTimeMillis()));
            }
            // connectionFailed is tested first, so a null responseCode is never unboxed in the ==
            // 200 comparison.
            if (connectionFailed || responseCode == 200) {
                client.h();
            } else {
                final String format = String.format("Unable to connect to the server. Try again in a few minutes. HTTP status code: %d", responseCode);
                String message;
                // For 403 the message is read from the connection's error stream through f; any
                // other status uses the formatted text.
                if (responseCode == 403) {
                    message = com.google.firebase.remoteconfig.internal.e_2.f(httpURLConnection.getErrorStream());
                } else {
                    message = format;
                }
                client.g(new RealtimeConnectionException(responseCode, message, 0));
            }
        }
        return Tasks.forResult(null);
    }

    @Override
    public Object then(final Task task) {
        // kind 0 handles the connection; any other kind expects an AppState target and a String
        // key as payload.
        switch (this.kind) {
            case 0:
                return this.handleFetchResult(task);
            default:
                final AppState state = (AppState) this.target;
                final String key = (String) this.payload;
                // The removal holds the AppState's monitor, and the incoming task itself is
                // returned, so the continuation yields that task's outcome unchanged.
                synchronized (state) {
                    state.pendingTasks.remove(key);
                    return task;
                }
        }

    }

    /**
     * Billing callback: target must be a ub_2 and payload a pb_2, and the result and list go
     * unchanged to the static ub_2.b.
     */
    @Override
    public void f(final com.android.billingclient.api.BillingResult result, final List list) {
        final ub_2 adapter = (ub_2) this.target;
        final pb_2 request = (pb_2) this.payload;
        ub_2.b(adapter, request, result, list);
    }

    /**
     * Ad callback: forwards the event and error code, with the H_2.a_2 payload, to b on the
     * MyTargetView target.
     */
    @Override
    public void j(final AdEvent adEvent, final AdErrorCode adErrorCode) {
        final AdEvent event = adEvent;
        final H_2.a_2 listener = (H_2.a_2) this.payload;
        ((MyTargetView) this.target).b(event, adErrorCode, listener);
    }

    /**
     * Called once per tab position by TabLayoutMediator. payload must be a list of titles with at
     * least as many entries as there are tabs, otherwise get throws IndexOutOfBoundsException.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        int initState = ToolsSharePDFActivity.INIT_STATE;
        ToolsSharePDFActivity toolsSharePDFActivity = ((ToolsSharePDFActivity) this.target);

        // Inflated without a parent, since setCustomView below attaches the view to the tab.
        View inflate = LayoutInflater.from(toolsSharePDFActivity).inflate(R.layout.layout_share_tab, null);
        AppCompatTextView appCompatTextView = (AppCompatTextView) inflate.findViewById(R.id.dialog_tv_title);
        appCompatTextView.setText((CharSequence) ((ArrayList) this.payload).get(position));
        tab.setCustomView(inflate);

    }
}
