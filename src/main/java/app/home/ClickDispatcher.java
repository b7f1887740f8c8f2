/*
 * Routes a click to one of five behaviors chosen by kind, with target and view holding the two
 * objects that behavior casts them to. Kind 0 picks a folder from an AI folder menu and closes its
 * popup. Kind 1 flips the capture overlay setting. Kind 2 applies a chosen font size to the text
 * editor. Kind 3 shares one AI document. Any other kind opens a searched file. Pairing a kind with
 * the wrong objects fails with a ClassCastException when the click happens.
 */
package app.home;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SwitchCompat;

import app.ai.rename.AiFolderMenuListener;
import app.analytics.AnalyticsTracker;
import app.capture.cut.CaptureSettingsPopup;
import fenbevo.AiDocumentAdapter;
import app.filedata.AppSettings;
import app.fileutil.PrefsManager;
import app.search.FileSearchAdapter;
import app.share.BaseSubscriptionFragment;
import app.textedit.FontSizeAdapter;
import app.textedit.FontChangeListener;
import app.textedit.WPSEditTextConfig;

import ai.folder.AiDocument;

import files.media.MediaFileModel;

import java.util.Collections;

import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView;
import zalrorio.scan.pdf.scanner.free.utils.KotlinExtensionKt;
import zalrorio.scan.pdf.scanner.free.wps.edit.WPSTextEditManagerView;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object view;

    /**
     * Expected (target, view) pairs: kind 0 (AiFolderMenu, PopupWindow), 1 (CaptureSettingsPopup,
     * SwitchCompat), 2 (SizeViewHolder, FontSizeAdapter), 3 (AiDocumentAdapter, AiDocument),
     * others (FileSearchAdapter, MediaFileModel).
     */
    public ClickDispatcher(int kind, Object target, Object view) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        switch (this.kind) {
            case 0:
                {
                    AiFolderMenuListener owner = ((AiFolderMenu) this.target).getOwner();
                    owner.getView().selectFolder(owner.getFolder());
                }
                ((PopupWindow) this.view).dismiss();
                return;
            case 1:
                {
                    AppSettings.Companion provider = AppSettings.Companion;
                    CaptureSettingsPopup popup = (CaptureSettingsPopup) this.target;
                    // The new value is the inverse of the stored one, so each click flips it; a
                    // stored true gives show false.
                    boolean show = !provider.getInstance(popup.context).isShowSpirit();
                    AppSettings settings = provider.getInstance(popup.context);
                    settings.setShowSpirit(show);
                    // The value is written both to the in-memory settings and to preferences under
                    // is_show_spirit, so the switch, the cover and the next app start all agree.
                    PrefsManager.putBoolean(PrefsManager.Companion.getInstance(settings.getContext()), "is_show_spirit", show);
                    ((SwitchCompat) this.view).setChecked(show);
                    BaseCaptureCoverView coverView = popup.coverHolder.coverView;
                    coverView.refreshCover();
                    coverView.setSpiritVisible(show);
                    return;
                }
            case 2:
                {
                    int position = KotlinExtensionKt.safeAdapterPosition((FontSizeAdapter.SizeViewHolder) this.target);
                    FontSizeAdapter adapter = (FontSizeAdapter) this.view;
                    int selected = adapter.selectedIndex;
                    // A click on the row that is already selected does nothing. Otherwise the old
                    // index is saved so both rows redraw: with selected 2 and a click on 5,
                    // previousIndex becomes 2, selectedIndex becomes 5, and rows 5 and 2 are
                    // notified.
                    if (selected != position) {
                        adapter.previousIndex = selected;
                        adapter.selectedIndex = position;
                        adapter.notifyItemChanged(position);
                        int previous = adapter.previousIndex;
                        // A previous index of -1 means no row was selected before, so only the new
                        // row redraws.
                        if (previous != -1) {
                            adapter.notifyItemChanged(previous);
                        }
                        // sizes is indexed by row position, so the clicked position gives the font
                        // size directly.
                        int size = ((Number) adapter.sizes.get(position)).intValue();
                        WPSTextEditManagerView editView = (WPSTextEditManagerView) adapter.listener.getTarget();
                        editView.setWPSEditTextConfig(WPSEditTextConfig.copyOf(editView.config, size, null, false, false, false, false, 62));
                        FontChangeListener fontChangeListener = editView.fontChangeListener;
                        if (fontChangeListener != null) {
                            fontChangeListener.onSizeSelected(size);
                        }
                        // Each of these editor parts may be absent, so each is null-checked before
                        // the reset button is reset and the popup is hidden with GONE.
                        View resetButton = editView.resetButton;
                        if (resetButton != null) {
                            resetButton.setRotation(0.0F);
                        }
                        ImageView resetIcon = editView.resetButton;
                        if (resetIcon != null) {
                            resetIcon.setImageTintList(ColorStateList.valueOf(-1));
                        }
                        View popupView = editView.popupView;
                        if (popupView != null) {
                            popupView.setVisibility(8);
                        }
                    }
                    return;
                }
            case 3:
                {
                    AiDocumentAdapter adapter = (AiDocumentAdapter) this.target;
                    AiDocument document = (AiDocument) this.view;
                    // The share runs through the host screen's share helper, which subscription
                    // screens have; on any other host nothing is shared.
                    Object host = adapter.getHostActivity();
                    if (host instanceof BaseSubscriptionFragment) {
                        ((BaseSubscriptionFragment) host).getFileActions().startShare(Collections.singletonList(document), null, true, true, "");
                    }
                    // The click is logged even when the host is not a subscription screen and
                    // nothing was shared.
                    AnalyticsTracker.logAction("share", "share_click_from_homefile");
                    return;
                }
            default:
                {
                    FileSearchAdapter adapter = (FileSearchAdapter) this.target;
                    MediaFileModel file = (MediaFileModel) this.view;
                    adapter.getActivity().openFile(file);
                    return;
                }
        }
    }
}
