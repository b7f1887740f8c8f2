/*
 * Holds the state shared by the rating dialog: the bound views, the callback, the current rating
 * and the five star views. RateDialog binds these fields when it builds the dialog. On each tap,
 * StarClickListener changes rating and the star checks, then asks the RateDialog to refresh.
 * animateIconChange swaps the header icon with a shrink-and-grow animation. A static helper tests
 * a Locale for an Indonesian country or language code.
 */
package app.rate;

import app.bridge.CallbackDelegate;
import androidx.appcompat.app.AppCompatDialog;
import app.ratecallback.RateCallback;
import app.rateconfig.RateConfig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.StarCheckView;

import java.util.Locale;

public abstract class RateDialogBase {
    public TextView actionButton;
    public RateCallback callback;
    public AppCompatDialog dialog;
    public LinearLayout footer;
    public ImageView icon;
    public TextView message;
    /**
     * Ranges from 0 (no star) to 5. StarClickListener changes it; updateViews and
     * RateButtonListener read it.
     */
    public int rating;
    public StarCheckView star1;
    public StarCheckView star2;
    public StarCheckView star3;
    public StarCheckView star4;
    public StarCheckView star5;
    public TextView title;

    /**
     * Returns true when the country is "ID" in any case, or when the lowercased language starts
     * with "in". So both new Locale("in") and new Locale("en", "ID") match. A null locale or any
     * exception yields false.
     */
    public static boolean isIndonesian(Locale locale) {
        if (locale != null) {
            try {
                String country = locale.getCountry();
                String language = locale.getLanguage();
                if (!TextUtils.isEmpty(country) && country.equalsIgnoreCase("ID")) {
                    return true;
                }
                // toLowerCase uses the default locale, and startsWith also accepts longer codes
                // that begin with those letters.
                if (!TextUtils.isEmpty(language) && language.toLowerCase().startsWith("in")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Shrinks the icon to 20% scale and opacity over 120 ms, then swaps the drawable when that
     * ends so the change is hidden. It then grows the icon back over another 120 ms. A null icon
     * makes this a no-op.
     */
    public final void animateIconChange(int drawableRes) {
        ImageView imageView = this.icon;
        if (imageView != null) {
            imageView.animate().scaleX(0.2f).scaleY(0.2f).alpha(0.2f).setDuration(120).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Errors while swapping the image or restarting the animation are printed
                    // rather than thrown, because this runs inside an animation callback.
                    try {
                        RateDialogBase.this.icon.setImageResource(drawableRes);
                        RateDialogBase.this.icon.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(120);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * One instance is shared by all five stars. It tells them apart by view id and applies one of
     * two mappings, chosen by the same mirrored and compact flags that picked the layout.
     */
    public final class StarClickListener implements View.OnClickListener {
        public final RateDialog dialog;
        public final RateConfig config;
        public final CallbackDelegate holder;

        public StarClickListener(RateDialog rateDialog, RateConfig rateConfig, CallbackDelegate delegate) {
            this.dialog = rateDialog;
            this.config = rateConfig;
            this.holder = delegate;
        }

        @Override
        public final void onClick(View view) {
            int viewId = view.getId();
            RateConfig rateConfig = this.config;
            boolean isMirrored = rateConfig.mirrored;
            CallbackDelegate holder = this.holder;
            RateDialog rateDialog = this.dialog;
            // Left-to-right mapping: star1 to star5 mean ratings 1 to 5. Tapping the star equal to
            // the current rating lowers the rating by one and unchecks just that star. Tapping any
            // other star sets the rating to that star and checks every star up to it. Example: at
            // rating 3, tapping star3 gives 2 with star1 and star2 still checked, and tapping
            // star5 gives 5 with all five checked.
            if (!isMirrored || rateConfig.compact) {
                // Before any id check, d() is called on star5, the star that held the initial
                // drawable in this layout.
                rateDialog.star5.d();
                if (viewId == 2131363147) {
                    if (rateDialog.rating == 1) {
                        rateDialog.rating = 0;
                        rateDialog.star1.setCheck(false);
                    } else {
                        rateDialog.rating = 1;
                        rateDialog.star1.setCheck(true);
                        rateDialog.star2.setCheck(false);
                        rateDialog.star3.setCheck(false);
                        rateDialog.star4.setCheck(false);
                        rateDialog.star5.setCheck(false);
                    }
                    // Every recognised tap refreshes the dialog; an unknown id leaves the rating
                    // and the views untouched.
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                } else if (viewId == 2131363148) {
                    if (rateDialog.rating == 2) {
                        rateDialog.rating = 1;
                        rateDialog.star2.setCheck(false);
                    } else {
                        rateDialog.rating = 2;
                        rateDialog.star1.setCheck(true);
                        rateDialog.star2.setCheck(true);
                        rateDialog.star3.setCheck(false);
                        rateDialog.star4.setCheck(false);
                        rateDialog.star5.setCheck(false);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                } else if (viewId == 2131363149) {
                    if (rateDialog.rating == 3) {
                        rateDialog.rating = 2;
                        rateDialog.star3.setCheck(false);
                    } else {
                        rateDialog.rating = 3;
                        rateDialog.star1.setCheck(true);
                        rateDialog.star2.setCheck(true);
                        rateDialog.star3.setCheck(true);
                        rateDialog.star4.setCheck(false);
                        rateDialog.star5.setCheck(false);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                } else if (viewId == 2131363150) {
                    if (rateDialog.rating == 4) {
                        rateDialog.rating = 3;
                        rateDialog.star4.setCheck(false);
                    } else {
                        rateDialog.rating = 4;
                        rateDialog.star1.setCheck(true);
                        rateDialog.star2.setCheck(true);
                        rateDialog.star3.setCheck(true);
                        rateDialog.star4.setCheck(true);
                        rateDialog.star5.setCheck(false);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                } else if (viewId == 2131363151) {
                    if (rateDialog.rating == 5) {
                        rateDialog.rating = 4;
                        rateDialog.star5.setCheck(false);
                    } else {
                        rateDialog.rating = 5;
                        rateDialog.star1.setCheck(true);
                        rateDialog.star2.setCheck(true);
                        rateDialog.star3.setCheck(true);
                        rateDialog.star4.setCheck(true);
                        rateDialog.star5.setCheck(true);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                }
            } else {
                // Mirrored, non-compact mapping, reversed: star1 means 5 and star5 means 1, and a
                // selection checks the tapped star through star5. First, while holding star1's
                // monitor, its field c is copied into b and a redraw is requested. star1 is the
                // star given the initial drawable in this layout.
                StarCheckView starCheckView = rateDialog.star1;
                synchronized (starCheckView) {
                    starCheckView.b = starCheckView.c;
                    starCheckView.postInvalidate();
                }
                // Same toggle rule as the other branch. Example: at rating 1, tapping star2 sets
                // 4, unchecks star1 and checks star2 to star5. Tapping star2 again at 4 drops the
                // rating to 3 and unchecks only star2.
                if (viewId == 2131363147) {
                    if (rateDialog.rating == 5) {
                        rateDialog.rating = 4;
                        rateDialog.star1.setCheck(false);
                    } else {
                        rateDialog.rating = 5;
                        rateDialog.star1.setCheck(true);
                        rateDialog.star2.setCheck(true);
                        rateDialog.star3.setCheck(true);
                        rateDialog.star4.setCheck(true);
                        rateDialog.star5.setCheck(true);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                } else if (viewId == 2131363148) {
                    if (rateDialog.rating == 4) {
                        rateDialog.rating = 3;
                        rateDialog.star2.setCheck(false);
                    } else {
                        rateDialog.rating = 4;
                        rateDialog.star1.setCheck(false);
                        rateDialog.star2.setCheck(true);
                        rateDialog.star3.setCheck(true);
                        rateDialog.star4.setCheck(true);
                        rateDialog.star5.setCheck(true);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                } else if (viewId == 2131363149) {
                    if (rateDialog.rating == 3) {
                        rateDialog.rating = 2;
                        rateDialog.star3.setCheck(false);
                    } else {
                        rateDialog.rating = 3;
                        rateDialog.star1.setCheck(false);
                        rateDialog.star2.setCheck(false);
                        rateDialog.star3.setCheck(true);
                        rateDialog.star4.setCheck(true);
                        rateDialog.star5.setCheck(true);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                } else if (viewId == 2131363150) {
                    if (rateDialog.rating == 2) {
                        rateDialog.rating = 1;
                        rateDialog.star4.setCheck(false);
                    } else {
                        rateDialog.rating = 2;
                        rateDialog.star1.setCheck(false);
                        rateDialog.star2.setCheck(false);
                        rateDialog.star3.setCheck(false);
                        rateDialog.star4.setCheck(true);
                        rateDialog.star5.setCheck(true);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                } else if (viewId == 2131363151) {
                    // At rating 1, tapping star5, the lowest here, returns to 0, and updateViews
                    // then restores the initial empty state.
                    if (rateDialog.rating == 1) {
                        rateDialog.rating = 0;
                        rateDialog.star5.setCheck(false);
                    } else {
                        rateDialog.rating = 1;
                        rateDialog.star1.setCheck(false);
                        rateDialog.star2.setCheck(false);
                        rateDialog.star3.setCheck(false);
                        rateDialog.star4.setCheck(false);
                        rateDialog.star5.setCheck(true);
                    }
                    rateDialog.updateViews(view.getContext(), rateConfig, holder);
                }
            }
        }
    }
}
