package androidx.appcompat.app.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import model.ItemMenu;
import model.SignPathType;
import signature.SignaturePathInfo;
import signature.SizeInfo;

/**
 * A signature placed on a page: its picture (a saved image, or a drawn path painted into one),
 * framed while selected. One finger drags it; the corner handle scales and turns it; the delete
 * corner removes it (in delete mode); taps select it or open its edit options. Each change keeps
 * a record (the size before and after, or the parent it was added to) for undo and redo.
 * Positions are in the container's units: finger moves are divided by outerScale, the zoom the
 * container is shown at.
 */
public class SignatureImageViewGroup extends RelativeLayout {

    /** Room around the picture, in px, for the frame and the corner handles. */
    public static final int PADDING = 24;
    public static final int STROKE_WIDTH = 3;

    /** Told what the user does with the signature. */
    public interface GestureListener {
        /** The signature is dragged (true) or let go after a drag (false). */
        void onDragging(boolean isDragging);

        /** The edit corner was tapped. */
        void onTap();

        /** The delete corner was tapped. */
        void onBodyTap();

        /** A change of size, place or angle starts. */
        void onTouchDown();

        /** The change ends. */
        void onTouchUp();

        /** The corner handle scales or turns the signature (true) or is let go (false). */
        void onTouchActive(boolean isActive);

        void onEditVisibilityChanged();

        /** The signature was tapped while not selected. */
        void onUnselectedTapped();

        void onSelected();

        void onSelectedDoubleTap();
    }

    /** Where the signature's picture is drawn on its container: offset, picture, container width, transform. */
    public static class Placement {
        public float translateX;
        public float translateY;
        public Bitmap bitmap;
        public float containerWidth;
        public Matrix matrix;
    }

    public final ImageView imageView;
    public GestureListener onGestureListener;
    public SignaturePathInfo signaturePathInfo;
    /** The drawn signature it shows, when it was drawn. */
    public ItemMenu signPathActionInfo;
    /** The saved signature it shows, when it is a picture. */
    public ItemMenu signBtInfo;
    public String path;
    public Object pathImageInfo;
    public float minimumScale = 0.2f;
    public float maximumScale = 5f;
    public int targetWidth;
    public int targetHeight;
    /** Extra px around the view in which a touch still takes hold of it. */
    public int outSideTouchArea;
    public boolean isEditViewVisible;

    private float outerScale = 1f;
    private boolean deleteMode;
    private boolean preSign;
    private Bitmap bitmap;
    private Bitmap originalBitmap;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    private final List<Object> records = new ArrayList<>();
    private int recordIndex = 0;
    private SizeInfo pendingBefore;

    private static final int NONE = 0, DRAG = 1, TRANSFORM = 2;
    private int touchMode = NONE;
    private float lastX;
    private float lastY;
    private float startAngle;
    private float startDistance;
    private float startScale;
    private float startRotation;
    private boolean moved;

    public SignatureImageViewGroup(Context context) {
        super(context);
        setWillNotDraw(false);
        setClipChildren(false);
        setPadding(PADDING, PADDING, PADDING, PADDING);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(STROKE_WIDTH);
        framePaint.setColor(0xFF2B6BF3);
        framePaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0f));
        handlePaint.setColor(0xFF2B6BF3);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onSingleTap(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (isSelected() && onGestureListener != null) {
                    onGestureListener.onSelectedDoubleTap();
                }
                return true;
            }
        });
    }

    /** Layout params for a picture of the given size shown at scale: the picture plus the padding. */
    public RelativeLayout.LayoutParams createLayoutParams(Size size, float scale) {
        int extra = Math.round((PADDING * 2 + STROKE_WIDTH * 2) / Math.max(scale, 0.01f));
        return new RelativeLayout.LayoutParams(size.getWidth() + extra, size.getHeight() + extra);
    }

    public void setOnGestureListener(GestureListener listener) {
        this.onGestureListener = listener;
    }

    public void setSignaturePathInfo(SignaturePathInfo info) {
        this.signaturePathInfo = info;
    }

    public SignaturePathInfo getSignaturePathInfo() {
        return signaturePathInfo;
    }

    public float getOuterScale() {
        return outerScale;
    }

    public void setOuterScale(float outerScale) {
        this.outerScale = outerScale <= 0 ? 1f : outerScale;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        invalidate();
    }

    /** Whether the signature was placed before this screen opened (it stands in the saved document). */
    public boolean isPreSign() {
        return preSign;
    }

    public void setPreSign(boolean preSign) {
        this.preSign = preSign;
    }

    @Override
    public void setSelected(boolean selected) {
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        invalidate();
        if (changed && selected && onGestureListener != null) {
            onGestureListener.onSelected();
        }
    }

    /** Shows a drawn signature: its path steps painted in its pen into a picture of its size. */
    public void setSignPathInfo(ItemMenu menu, String path) {
        setSignPathInfo(menu, path, null);
    }

    public void setSignPathInfo(ItemMenu menu, String path, Object pathImageInfo) {
        this.signPathActionInfo = menu;
        this.path = path;
        this.pathImageInfo = pathImageInfo;
        Bitmap drawn = Bitmap.createBitmap(Math.max(1, menu.getWidth()), Math.max(1, menu.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeCap(Paint.Cap.ROUND);
        pen.setStrokeJoin(Paint.Join.ROUND);
        Path stroke = new Path();
        if (menu.getPointList() != null) {
            for (ItemMenu.PathPoint point : menu.getPointList()) {
                if (point.getType() == SignPathType.MoveTo.getValue()) {
                    if (!stroke.isEmpty()) {
                        canvas.drawPath(stroke, pen);
                        stroke.reset();
                    }
                    pen.setColor(point.getColor() != 0 ? point.getColor() : menu.getColor());
                    pen.setStrokeWidth(point.getStrokeWidth() > 0 ? point.getStrokeWidth() : Math.max(1, menu.getStrokeWidth()));
                    stroke.moveTo(point.getX(), point.getY());
                } else if (point.getType() == SignPathType.QuadTo.getValue()) {
                    stroke.quadTo(point.getX1(), point.getY1(), point.getX(), point.getY());
                } else {
                    stroke.lineTo(point.getX(), point.getY());
                }
            }
        }
        canvas.drawPath(stroke, pen);
        showBitmap(drawn, drawn);
    }

    public void setImageBitmap(Bitmap bitmap, String path) {
        this.path = path;
        showBitmap(bitmap, bitmap);
    }

    /** Shows a saved signature: the picture as adjusted (pen colour, thickness) and its original. */
    public void setImageBitmap(Bitmap shown, Bitmap original, String path, Object pathImageInfo) {
        this.path = path;
        this.pathImageInfo = pathImageInfo;
        showBitmap(shown, original);
    }

    public void setImageBitmap(Bitmap bitmap, String path, ImageView.ScaleType scaleType) {
        this.path = path;
        imageView.setScaleType(scaleType);
        showBitmap(bitmap, bitmap);
    }

    /** Replaces the picture, e.g. after its colour or thickness changed. */
    public void refreshSignatureBitmap(Bitmap bitmap) {
        showBitmap(bitmap, originalBitmap != null ? originalBitmap : bitmap);
    }

    /** Shows the picture made for the signature's new pen before it is applied. */
    public void setSignPreBitmap(Bitmap bitmap) {
        showBitmap(bitmap, originalBitmap != null ? originalBitmap : bitmap);
    }

    private void showBitmap(Bitmap shown, Bitmap original) {
        this.bitmap = shown;
        this.originalBitmap = original;
        imageView.setImageBitmap(shown);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The signature's picture before any pen colour or thickness change. */
    public Bitmap getSourceSignBitmap() {
        return originalBitmap;
    }

    /** Records the stroke size and size-slider position chosen for the signature it shows. */
    public void refreshPathSignSize(int size, int progress) {
        ItemMenu menu = signPathActionInfo != null ? signPathActionInfo : signBtInfo;
        if (menu != null) {
            menu.setStrokeWidth(size);
            menu.setProgress(progress);
        }
    }

    /** Records the pen colour chosen for the signature it shows. */
    public void refreshPathSignColor(int color) {
        ItemMenu menu = signPathActionInfo != null ? signPathActionInfo : signBtInfo;
        if (menu != null) {
            menu.setColor(color);
        }
    }

    /** The view's box on the screen, with its scale and angle. */
    public Rect getExternalRect() {
        RectF box = new RectF(0, 0, getWidth(), getHeight());
        getMatrix().mapRect(box);
        box.offset(getLeft(), getTop());
        int[] location = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationOnScreen(location);
        }
        Rect rect = new Rect();
        box.roundOut(rect);
        rect.offset(location[0], location[1]);
        return rect;
    }

    /** The centre of the picture in the parent's units, after the view's move. */
    public PointF getTransformedApplyCenter(View view) {
        float x = view.getLeft() + view.getTranslationX() + view.getPivotX();
        float y = view.getTop() + view.getTranslationY() + view.getPivotY();
        return new PointF(x, y);
    }

    /** Where the picture is drawn on its container, to draw it into the page. */
    public Placement getCenterXYRotationScale() {
        Placement placement = new Placement();
        placement.bitmap = bitmap;
        View parent = getParent() instanceof View ? (View) getParent() : null;
        placement.containerWidth = parent != null && parent.getWidth() > 0 ? parent.getWidth() : getWidth();
        placement.translateX = getLeft() + getTranslationX();
        placement.translateY = getTop() + getTranslationY();
        Matrix matrix = new Matrix();
        if (bitmap != null) {
            float inner = Math.max(1, getWidth() - 2 * PADDING);
            float fit = inner / bitmap.getWidth();
            matrix.postScale(fit, fit);
            matrix.postTranslate(PADDING, (getHeight() - bitmap.getHeight() * fit) / 2f);
        }
        matrix.postScale(getScaleX(), getScaleY(), getPivotX(), getPivotY());
        matrix.postRotate(getRotation(), getPivotX(), getPivotY());
        placement.matrix = matrix;
        return placement;
    }

    /** A new view showing the same signature at the same size, place and angle. */
    public SignatureImageViewGroup copySelfView() {
        SignatureImageViewGroup copy = new SignatureImageViewGroup(getContext());
        copy.signaturePathInfo = signaturePathInfo;
        copy.signPathActionInfo = signPathActionInfo;
        copy.signBtInfo = signBtInfo;
        copy.path = path;
        copy.pathImageInfo = pathImageInfo;
        copy.showBitmap(bitmap, originalBitmap);
        copy.outerScale = outerScale;
        copy.preSign = preSign;
        copy.deleteMode = deleteMode;
        if (getLayoutParams() != null) {
            copy.setLayoutParams(new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) getLayoutParams()));
        }
        copy.setPivotX(getPivotX());
        copy.setPivotY(getPivotY());
        copy.setTranslationX(getTranslationX());
        copy.setTranslationY(getTranslationY());
        copy.setScaleX(getScaleX());
        copy.setScaleY(getScaleY());
        copy.setRotation(getRotation());
        return copy;
    }

    // ---- undo and redo ----

    /** Keeps a change record (a SignatureSizeExt.SizeChange, the view being added or removed). */
    public void addRecord(Object record) {
        while (records.size() > recordIndex) {
            records.remove(records.size() - 1);
        }
        records.add(record);
        recordIndex = records.size();
    }

    public void onInfoSignChangeBefore(SizeInfo before) {
        pendingBefore = before;
    }

    public void onInfoSignChangeEnd(SizeInfo after, float baseScale) {
        if (pendingBefore != null) {
            addRecord(new SizeInfo[]{pendingBefore, after});
            pendingBefore = null;
        }
    }

    /** Takes back this signature's last change. */
    public void undo(Object host) {
        if (recordIndex == 0) {
            return;
        }
        Object record = records.get(--recordIndex);
        if (record instanceof SizeInfo[]) {
            apply(((SizeInfo[]) record)[0]);
        } else if (record instanceof SignatureSizeExt.SizeChange) {
            SignatureSizeExt.SizeChange change = (SignatureSizeExt.SizeChange) record;
            ViewGroup parent = change.parentViewGroup;
            if (getParent() == null && parent != null) {
                parent.addView(this);
                apply(change.sizeInfo);
            } else if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    /** Makes this signature's undone change again. */
    public void redo(Object host) {
        if (recordIndex >= records.size()) {
            return;
        }
        Object record = records.get(recordIndex++);
        if (record instanceof SizeInfo[]) {
            apply(((SizeInfo[]) record)[1]);
        } else if (record instanceof SignatureSizeExt.SizeChange) {
            SignatureSizeExt.SizeChange change = (SignatureSizeExt.SizeChange) record;
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            } else if (change.parentViewGroup != null) {
                change.parentViewGroup.addView(this);
                apply(change.sizeInfo);
            }
        }
    }

    private void apply(SizeInfo info) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            params.setMargins(info.getMarginLeft(), info.getMarginTop(), info.getMarginRight(), info.getMarginBottom());
            setLayoutParams(params);
        }
        setTranslationX(info.getTranslateX());
        setTranslationY(info.getTranslateY());
        setPivotX(info.getPivotX());
        setPivotY(info.getPivotY());
        setScaleX(info.getScaleX());
        setScaleY(info.getScaleY());
        setRotation(info.getRotation());
    }

    // ---- touches ----

    /** Lets the view take taps; its edit and delete corners are hit-tested in onSingleTap. */
    public void initSignClickListener() {
        setClickable(true);
    }

    /** The edit corner's button was clicked. */
    public static void d(SignatureImageViewGroup view, View clicked) {
        if (view.onGestureListener != null) {
            view.onGestureListener.onTap();
        }
    }

    /** The delete corner's button was clicked. */
    public static void e(SignatureImageViewGroup view, View clicked) {
        if (view.onGestureListener != null) {
            view.onGestureListener.onBodyTap();
        }
    }

    private boolean inCorner(MotionEvent e, boolean right, boolean bottom) {
        float size = PADDING * 2f + outSideTouchArea;
        float x = right ? getWidth() - e.getX() : e.getX();
        float y = bottom ? getHeight() - e.getY() : e.getY();
        return x >= -outSideTouchArea && y >= -outSideTouchArea && x < size && y < size;
    }

    private void onSingleTap(MotionEvent e) {
        if (!isSelected()) {
            if (onGestureListener != null) {
                onGestureListener.onUnselectedTapped();
            }
        } else if (deleteMode && inCorner(e, false, false)) {
            e(this, this);
        } else if (inCorner(e, true, false)) {
            d(this, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        float rawX = event.getRawX() / outerScale;
        float rawY = event.getRawY() / outerScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = rawX;
                lastY = rawY;
                if (isSelected() && inCorner(event, true, true)) {
                    touchMode = TRANSFORM;
                    PointF center = centerOnScreen();
                    startAngle = angle(center, rawX, rawY);
                    startDistance = distance(center, rawX, rawY);
                    startScale = getScaleX();
                    startRotation = getRotation();
                } else {
                    touchMode = DRAG;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isSelected()) {
                    return true;
                }
                if (!moved && (Math.abs(rawX - lastX) > 4 || Math.abs(rawY - lastY) > 4 || touchMode == TRANSFORM)) {
                    moved = true;
                    if (onGestureListener != null) {
                        onGestureListener.onTouchDown();
                        if (touchMode == TRANSFORM) {
                            onGestureListener.onTouchActive(true);
                        } else {
                            onGestureListener.onDragging(true);
                        }
                    }
                }
                if (!moved) {
                    return true;
                }
                if (touchMode == TRANSFORM) {
                    PointF center = centerOnScreen();
                    float scale = startScale * distance(center, rawX, rawY) / Math.max(1f, startDistance);
                    scale = Math.max(minimumScale, Math.min(maximumScale, scale));
                    setScaleX(scale);
                    setScaleY(scale);
                    setRotation(startRotation + angle(center, rawX, rawY) - startAngle);
                } else {
                    setTranslationX(getTranslationX() + rawX - lastX);
                    setTranslationY(getTranslationY() + rawY - lastY);
                    lastX = rawX;
                    lastY = rawY;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved && onGestureListener != null) {
                    if (touchMode == TRANSFORM) {
                        onGestureListener.onTouchActive(false);
                    } else {
                        onGestureListener.onDragging(false);
                    }
                    onGestureListener.onTouchUp();
                }
                touchMode = NONE;
                return true;
            default:
                return true;
        }
    }

    private PointF centerOnScreen() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        float[] half = {getWidth() / 2f, getHeight() / 2f};
        getMatrix().mapVectors(half);
        return new PointF(location[0] / outerScale + half[0], location[1] / outerScale + half[1]);
    }

    private static float angle(PointF center, float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
    }

    private static float distance(PointF center, float x, float y) {
        return (float) Math.hypot(x - center.x, y - center.y);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isSelected()) {
            return;
        }
        float half = STROKE_WIDTH / 2f;
        canvas.drawRect(PADDING / 2f + half, PADDING / 2f + half, getWidth() - PADDING / 2f - half,
                getHeight() - PADDING / 2f - half, framePaint);
        float radius = PADDING / 2f;
        handlePaint.setColor(0xFF2B6BF3);
        canvas.drawCircle(getWidth() - radius, getHeight() - radius, radius, handlePaint);
        canvas.drawCircle(getWidth() - radius, radius, radius, handlePaint);
        if (deleteMode) {
            handlePaint.setColor(Color.RED);
            canvas.drawCircle(radius, radius, radius, handlePaint);
        }
    }
}
