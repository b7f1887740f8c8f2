package androidx.appcompat.app.signature;

import android.view.ViewGroup;

import signature.SizeInfo;

/**
 * Records of a signature's changes for undo and redo.
 */
public final class SignatureSizeExt {
    private SignatureSizeExt() {
    }

    /**
     * The signature was added to (or taken from) parentViewGroup with this size and place;
     * baseScale is the page scale it was placed at.
     */
    public static final class SizeChange {
        public final SizeInfo sizeInfo;
        public final ViewGroup parentViewGroup;
        public final float baseScale;

        public SizeChange(SizeInfo sizeInfo, ViewGroup parentViewGroup, float baseScale) {
            this.sizeInfo = sizeInfo;
            this.parentViewGroup = parentViewGroup;
            this.baseScale = baseScale;
        }
    }
}
