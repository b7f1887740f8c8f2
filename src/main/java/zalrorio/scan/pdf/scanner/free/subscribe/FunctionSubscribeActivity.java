/*
 * Shows a subscription offer tied to one paid feature, opened for a result by Launcher with a page
 * type ("st"), a feature description ("ef_ds") and a boolean ("ia"). initView maps the type to a
 * headline, may show free-trial labels for type 6 based on an AppConfig flag, fills the offer text
 * and wires the close and continue buttons. The close icon and system back both go through
 * onBackPressed, which closes only when no purchase is running and logs a close event either way.
 * A main-thread timer fires onDelayedShow three seconds after initView.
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
import appsettings.AppConfig;
import storage.PrefStore;
import scanner.app.core.common.base.purchase.BaseSubscribeActivity;
import app.dialog2.BaseFragment;
import analytics.EventLogger;

public final class FunctionSubscribeActivity extends BaseSubscribeActivity {

    public static final Launcher Companion = new Launcher(null);
    /**
     * View references filled at the start of initView; they stay null until then, so the trial
     * branch and tvGet.setText must run after those lookups.
     */
    public AppCompatTextView tvGet;
    public View tvStartFreeTrail;
    public View tvNoCharges;
    public View llGet;
    public View tvUpdate;
    public View ivClose;

    public FunctionSubscribeActivity() {
        new LinkedHashMap<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_subscribe_function;
    }

    @Override
    public void initView() {
        this.tvGet = (AppCompatTextView) findViewById(R.id.tv_get);
        this.ivClose = findViewById(R.id.iv_close);
        this.tvStartFreeTrail = findViewById(R.id.tv_start_free_trail);
        this.tvNoCharges = findViewById(R.id.tv_no_charges);
        this.llGet = findViewById(R.id.ll_get);
        this.tvUpdate = findViewById(R.id.tv_update);
        // Runs once on the UI thread, 3000 ms after initView, to log the delayed event.
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onDelayedShow();
                    }
                }, 3000);

        String mFunctionDes;
        // A missing "st" defaults to 1, which, like any value outside 2 to 7, gets the
        // image-to-text headline; for example st 4 gives the e-signature text.
        switch (getIntent().getIntExtra("st", 1)) {
            case 2:
                mFunctionDes = getString(R.string.enjoy_hd_quality);
                break;
            case 3:
                mFunctionDes = getString(R.string.unlock_advanced_filters);
                break;
            case 4:
                mFunctionDes = getString(R.string.add_e_signature);
                break;
            case 5:
                mFunctionDes = getString(R.string.remove_ad);
                break;
            case 6:
                mFunctionDes = getString(R.string.share_without_limits);
                break;
            case 7:
                mFunctionDes = getString(R.string.remove_watermark);
                break;
            default:
                mFunctionDes = getString(R.string.convert_image_to_text);
        }

        // The sharing page shows the free trial texts when the config flag is "1".
        if (getIntent().getIntExtra("st", 1) == 6) {
            AppConfig config = AppConfig.Companion.getInstance();
            Intrinsics.checkNotNullParameter(this, "context");
            PrefStore.Companion.getInstance(this);
            // areEqual handles null, so a null freeTrialFlag leaves the trial labels hidden, as
            // any value other than "1" does.
            boolean isShow = Intrinsics.areEqual(config.freeTrialFlag, "1");
            if (isShow) {
                tvStartFreeTrail.setVisibility(View.VISIBLE);
                tvNoCharges.setVisibility(View.VISIBLE);

                // INVISIBLE, not GONE, keeps the space of the hidden views, so the layout does not
                // shift when the trial labels appear.
                llGet.setVisibility(View.INVISIBLE);
                tvUpdate.setVisibility(View.INVISIBLE);
            }
        }

        // Runs on every path, including when the trial branch hid ll_get and tv_update.
        tvGet.setText(mFunctionDes);

        // The close icon routes through onBackPressed, so it keeps the same purchase guard and
        // logs the same close event as system back.
        ViewExt.setOnClickDebounced(ivClose, 0L, new CloseClickListener(), 1);

        ViewExt.setOnClickDebounced(findViewById(R.id.tv_continue), 0L, new ContinueClickListener(), 1);

        ((AppCompatTextView) findViewById(R.id.tv_offer_des)).setText(buildOfferText(this, null, false, 3, null));
        // setupOfferText runs on the same view after its text was set on the line above.
        View findViewById = findViewById(R.id.tv_offer_des);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById<AppCompatTextView>(R.id.tv_offer_des)");
        setupOfferText((TextView)findViewById);

        // If "ef_ds" is missing, concatenation gives "sub1_show_null" as the event name.
        EventLogger.logEvent(EventLogger.INSTANCE, "订阅页面1", "sub1_show_" + getIntent().getStringExtra("ef_ds"), null, 0L, 12);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception from any styling step is caught and ignored, which skips the later steps
        // but keeps the page open.
        try {
            getWindow().addFlags(67108864);
            getWindow().getDecorView()
                    .setSystemUiVisibility(1024);
            getWindow().addFlags(Integer.MIN_VALUE);
            getWindow().clearFlags(67108864);
            getWindow().setStatusBarColor(0);
            // The cutout mode field exists only from API 28; short-edges mode lets content extend
            // into a display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getAttributes().layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            setBarColor(-16777216);
        } catch (Exception ignored){
        }
    }

    @Override
    public String getPageName() {
        return "sub1";
    }

    @Override
    public void onBackPressed() {
        // While a purchase runs, back press does nothing here except log the close event below.
        if (!isPurchasing()) {
            // No data intent is set, so the caller gets result code 0 with null data, unlike the
            // passive page, which returns its intent.
            setResult(0);
            super.onBackPressed();
        }
        EventLogger.logEvent(EventLogger.INSTANCE, "订阅页面1", "sub1_close_" + getIntent().getStringExtra("ef_ds"), null, 0L, 12);
    }

    @Override
    public void onDelayedShow() {
        super.onDelayedShow();
        // A fixed event name, not tagged with "ef_ds", sent once the 3000 ms timer fires.
        EventLogger.logSingleEvent(EventLogger.INSTANCE, "sub1_50", null, 0L, 6);
    }

    public static final class Launcher {
        public Launcher(DefaultConstructorMarker marker) {
        }


        // Set bits of flags leave the matching parameters at their defaults.
        public static void launch(Launcher launcher, Activity act, int type, String functionDes, int requestCode, BaseFragment fragment, boolean isShowVip, int flags) {
            // Example: flags 0x38 sets requestCode to 5835, drops fragment and sets isShowVip
            // false; bits 1, 2 and 4 are not checked, so act, type and functionDes pass through as
            // given.
            if ((flags & 8) != 0)
                requestCode = 5835;
            if ((flags & 0x10) != 0)
                fragment = null;
            if ((flags & 0x20) != 0)
                isShowVip = false;
            // The null checks run after the defaults are applied, so a null act or functionDes
            // fails before any intent is built.
            Intrinsics.checkNotNullParameter(act, "act");
            Intrinsics.checkNotNullParameter(functionDes, "functionDes");
            Intent intent = new Intent(act, FunctionSubscribeActivity.class);
            intent.putExtra("st", type);
            intent.putExtra("ia", isShowVip);
            intent.putExtra("ef_ds", functionDes);
            // With a fragment, the result is requested through it; otherwise through act.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                act.startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * Click handler for continue: it starts the purchase with the base class defaults, then logs a
     * click event tagged with "ef_ds".
     */
    private final class ContinueClickListener extends Lambda implements Function1 {
        public ContinueClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object it) {
            View it2 = (View) it;
            BaseSubscribeActivity.startPurchase(FunctionSubscribeActivity.this, null, 0, false, 7, null);
            EventLogger.logEvent(EventLogger.INSTANCE, "订阅页面1", "sub1_click_" + getIntent().getStringExtra("ef_ds"), null, 0L, 12);
            return Unit.INSTANCE;
        }
    }

    private final class CloseClickListener extends Lambda implements Function1 {
        public CloseClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object it) {
            View it2 = (View) it;
            // The clicked view must be non-null; beyond that check it does not affect the outcome.
            Intrinsics.checkNotNullParameter(it2, "it");
            onBackPressed();
            return Unit.INSTANCE;
        }
    }
}
