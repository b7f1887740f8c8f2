/*
 * Shows a subscription offer page that callers open for a result through Launcher, which puts a
 * feature description ("ef_ds") and a boolean ("es_isc") into the intent. initView fills the offer
 * text, wires the continue button to start a purchase, swaps two labels for some subscription
 * types and logs a show event tagged with the feature description. A main-thread timer calls
 * onDelayedShow three seconds later for a second event. Back press closes the page only when no
 * purchase is running and hands the launching intent back as the result.
 */
package zalrorio.scan.pdf.scanner.free.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;

import common.view.ext.ViewExt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import zalrorio.scan.pdf.scanner.free.R;
import scanner.app.core.common.base.purchase.BaseSubscribeActivity;
import analytics.EventLogger;
import shared.lib.base.remote.config.SubscribeTypeHelper;

public final class PassiveSubscribeActivity extends BaseSubscribeActivity {

    /**
     * Shared static Launcher that builds this activity's intent and starts it for a result.
     */
    public static final Launcher Companion = new Launcher(null);

    public View ivClose;

    public PassiveSubscribeActivity() {
        new LinkedHashMap<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_subscribe_passive;
    }

    @Override
    public void initView() {
        ivClose = findViewById(R.id.iv_close);
        ((AppCompatTextView) findViewById(R.id.tv_offer_des)).setText(buildOfferText(this, null, false, 3, null));

        // Runs once on the UI thread, 3000 ms after initView, whatever the user has done by then.
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDelayedShow();
                    }
                }, 3000);

        // The debounced continue click starts the purchase flow and logs a click event; see
        // ContinueClickListener.
        ViewExt.setOnClickDebounced(findViewById(R.id.tv_continue), 0L,
                new ContinueClickListener(), 1);

        // setupOfferText runs on the same view after its text was set above, so it works on the
        // built offer text.
        View findViewById = findViewById(R.id.tv_offer_des);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById<AppCompatTextView>(R.id.tv_offer_des)");
        setupOfferText((TextView)findViewById);

        // The event name ends with the "ef_ds" extra; if that extra is missing, string
        // concatenation gives "sub2_show_null".
        EventLogger.logEvent(EventLogger.INSTANCE, "订阅页面2", "sub2_show_" + getIntent().getStringExtra("ef_ds"), null, 0L, 12);
        // Subscription types at ordinals 7, 12 and 13 use the "advanced features" texts.
        switch (SubscribeTypeHelper.getSubscribeType(this).ordinal()) {
            // Any other ordinal leaves both labels with the text from the layout.
            case 7:
            case 12:
            case 13:
                ((AppCompatTextView) findViewById(R.id.tv_get_all))
                        .setText(getString(R.string.advanced_features));
                ((AppCompatTextView) findViewById(R.id.tv_update))
                        .setText(getString(R.string.get_all));
                break;
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first; an exception from any styling step is caught and ignored,
        // which skips the later steps but keeps the page open.
        try {
            getWindow().addFlags(67108864);
            getWindow().getDecorView().setSystemUiVisibility(1024);
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            getWindow().setStatusBarColor(0);
            // The cutout mode field exists only from API 28, hence the version check; short-edges
            // mode lets content extend into a display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getAttributes().layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            setBarColor(-16777216);
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getPageName() {
        return "sub2";
    }

    @Override
    public void onBackPressed() {
        // While a purchase runs, back press is ignored, but the close event below is still logged.
        if (!isPurchasing()) {
            // Returns the launching intent as result data, so a caller that came through Launcher
            // gets its "es_isc" and "ef_ds" extras back.
            setResult(0, getIntent());
            super.onBackPressed();
        }

        EventLogger.logEvent(EventLogger.INSTANCE, "订阅页面2", "sub2_close_" + getIntent().getStringExtra("ef_ds"), null, 0L, 12);
    }

    @Override
    public void onDelayedShow() {
        super.onDelayedShow();
        // A fixed event name, not tagged with "ef_ds", sent through logSingleEvent rather than
        // logEvent.
        EventLogger.logSingleEvent(EventLogger.INSTANCE, "sub2_50", null, 0L, 6);
    }

    public static final class Launcher {
        public Launcher(DefaultConstructorMarker marker) {
        }


        // Set bits of flags leave the matching parameters at their defaults.
        public static void launchDefault(Launcher launcher, Activity act, int requestCode, String functionDes, boolean esIsc, int flags) {
            // Example: flags 10 (bits 2 and 8) turns any passed requestCode into 5575 and esIsc
            // into false; bits 1 and 4 are not checked, so act and functionDes pass through as
            // given.
            if ((flags & 2) != 0)
                requestCode = 5575;
            if ((flags & 8) != 0)
                esIsc = false;
            launcher.launch(act, requestCode, functionDes, esIsc);
        }

        /**
         * Rejects a null act or functionDes, then starts this page for a result under requestCode,
         * so the answer comes back to act.
         */
        public final void launch(Activity act, int requestCode, String functionDes, boolean esIsc) {
            Intrinsics.checkNotNullParameter(act, "act");
            Intrinsics.checkNotNullParameter(functionDes, "functionDes");
            Intent intent = new Intent(act, PassiveSubscribeActivity.class);
            intent.putExtra("es_isc", esIsc);
            intent.putExtra("ef_ds", functionDes);
            act.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Click handler for continue: it takes the clicked view, starts the purchase with the base
     * class defaults, logs a click event tagged with "ef_ds" and returns Unit.
     */
    private final class ContinueClickListener extends Lambda implements Function1 {
        public ContinueClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object it) {
            View it2 = (View) it;
            BaseSubscribeActivity.startPurchase(PassiveSubscribeActivity.this, null, 0, false, 7, null);
            EventLogger.logEvent(EventLogger.INSTANCE, "订阅页面2", "sub2_click_" + getIntent().getStringExtra("ef_ds"), null, 0L, 12);
            return Unit.INSTANCE;
        }
    }
}
