/*
 * Builds the star-rating dialog and refreshes its texts and icon as the rating changes.
 * createDialog picks one of two layouts from RateConfig's mirrored and compact flags and binds the
 * views into RateDialogBase fields. It starts with the action button disabled, wires every star to
 * one StarClickListener and shows the dialog at full window size. After changing the rating,
 * StarClickListener calls updateViews. At rating 0 that resets the empty state; otherwise it
 * reports the zero-based rating to the callback and enables the action button.
 */
package app.rate;

import app.bridge.CallbackDelegate;
import androidx.appcompat.app.AppCompatDialog;
import app.ratecallback.RateCallback;
import app.rateconfig.RateConfig;
import app.task.CallbackTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class RateDialog extends RateDialogBase {
    /**
     * Shown only while no star is selected; updateViews hides it for any nonzero rating.
     */
    public View hintView;

    public final AppCompatDialog createDialog(Activity activity, RateConfig config, RateCallback callback, CallbackDelegate holder) {
        View view;
        // Stored before any star can be tapped, since updateViews calls it for every rating from 1
        // to 5.
        this.callback = callback;
        AppCompatDialog dialog = new AppCompatDialog(activity, 0);

        // Three cases. Not mirrored uses the first layout as is. Mirrored and compact uses the
        // same layout with one image flipped horizontally. Mirrored and not compact uses the
        // second layout.
        if (!config.mirrored || config.compact) {
            view = LayoutInflater.from(activity).inflate(2131558904, null);
            if (config.mirrored) {
                ((ImageView) view.findViewById(2131363143)).setScaleX(-1.0f);
            }
        } else {
            view = LayoutInflater.from(activity).inflate(2131558905, null);
        }
        RelativeLayout contentLayout = view.findViewById(2131362981);
        icon = view.findViewById(2131363142);
        TextView footerAction = view.findViewById(2131363152);
        footer = view.findViewById(2131362765);
        actionButton = view.findViewById(2131362764);
        title = view.findViewById(2131363146);
        message = view.findViewById(2131363145);
        hintView = view.findViewById(2131363144);
        icon.setImageResource(2131231679);
        message.setText(config.messageText);

        // Until a star is chosen, the action button is disabled and is drawn at half opacity
        // together with the footer.
        actionButton.setEnabled(false);
        actionButton.setAlpha(0.5f);
        footer.setAlpha(0.5f);

        star1 = view.findViewById(2131363147);
        star2 = view.findViewById(2131363148);
        star3 = view.findViewById(2131363149);
        star4 = view.findViewById(2131363150);
        star5 = view.findViewById(2131363151);
        // The star given the initial drawable is the one that means rating 5 in that layout: star1
        // when mirrored and not compact, star5 otherwise.
        if (config.mirrored && !config.compact) {
            star1.setInitStarDrawable(2131231689);
        } else {
            star5.setInitStarDrawable(2131231689);
        }
        RateDialogBase.StarClickListener starListener = new RateDialogBase.StarClickListener(this, config, holder);
        star1.setOnClickListener(starListener);
        star2.setOnClickListener(starListener);
        star3.setOnClickListener(starListener);
        star4.setOnClickListener(starListener);
        star5.setOnClickListener(starListener);

        dialog.getDelegate().requestWindowFeature(1);
        dialog.getWindow().requestFeature(1);
        dialog.setContentView(view);
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(-1, -1);
        view.postDelayed(new CallbackTask(callback, 2), 1200);
        return dialog;
    }

    public final void updateViews(Context context, RateConfig config, CallbackDelegate holder) {
        int statusIcon = 2131231679;
        int discrptionHintText = 2131886746;
        int titleText = 2131886749;
        int actionText = 2131886741;
        // Rating 0 restores the initial state and returns early. Ratings 1 to 5 report rating
        // minus one to the callback and pick an icon. Ratings 4 and 5 also switch the title and
        // hint, and only 5 switches the action text. Example: rating 3 calls onRatingSelected(2)
        // and keeps the default texts.
        switch (rating) {
            case 0:
                hintView.setVisibility(View.VISIBLE);
                animateIconChange(2131231679);
                title.setText(2131886743);
                message.setText(config.messageText);
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);
                footer.setAlpha(0.5f);
                if (config.mirrored && !config.compact) {
                    star1.setInitStarDrawable(2131231689);
                    return;
                } else {
                    star5.setInitStarDrawable(2131231689);
                    return;
                }
            case 1:
                callback.onRatingSelected(0);
                statusIcon = 2131231680;
                break;
            case 2:
                callback.onRatingSelected(1);
                statusIcon = 2131231681;
                break;
            case 3:
                callback.onRatingSelected(2);
                statusIcon = 2131231682;
                break;
            case 4:
                callback.onRatingSelected(3);
                statusIcon = 2131231683;
                discrptionHintText = 2131886753;
                titleText = 2131886747;
                break;
            case 5:
                callback.onRatingSelected(4);
                statusIcon = 2131231684;
                discrptionHintText = 2131886753;
                titleText = 2131886747;
                actionText = 2131886740;
                break;
            // Any rating outside 0 to 5 skips the callback and keeps the default icon, but still
            // enables the button.
            default:
                discrptionHintText = 2131886752;
                titleText = 2131886747;
                break;
        }
        hintView.setVisibility(View.INVISIBLE);
        animateIconChange(statusIcon);
        title.setText(titleText);
        message.setText(discrptionHintText);
        actionButton.setText(actionText);
        actionButton.setEnabled(true);
        actionButton.setAlpha(1.0f);
        footer.setAlpha(1.0f);
    }

}
