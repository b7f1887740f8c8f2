/*
 * Draws a transparent layer over one PDF page and keeps that page's floating popups in step with
 * it, reading most of its state from the owning PDFPageView. Each onDraw pass works in a fixed
 * order: search hits, link highlights, the area frame and its popup, selected text lines with drag
 * handles and the copy popup, the edit popup, the image-adjust popup, ink strokes and finally
 * signature bitmaps. Page coordinates are turned into overlay pixels by multiplying them by one
 * scale factor derived from the page width and the view width. computePopupPosition turns a
 * page-space rectangle into window coordinates and picks a side of the target that fits inside the
 * reader. Popups are inflated lazily, cached on the page view, and moved or dismissed again on
 * every draw.
 */
package lib.zj.pdfeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.anim.ClickDispatcher;
import annotation.StampAnnotation;
import common.ValueTriple;
import ink.InkStroke;
import editor.PageActionListener;
import pdf.textedit.DeleteImageTask;
import pdf.textedit.EditMode;
import pdf.textedit.ImageBlockEntity;
import pdf.textedit.PdfTextEditorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zalrorio.scan.pdf.scanner.free.R;

/**
 * The constructor takes every collaborator as an argument, so this view cannot be inflated from
 * XML; the lint check that asks for the standard View constructors is suppressed for that reason.
 */
@SuppressLint("ViewConstructor")
public final class PageOverlay extends View {

    /**
     * The page this overlay belongs to. onDraw reads its search boxes, links, selection, edit
     * helper and flags, and it also writes that page's popup fields, areaLines, lineRect and
     * selectionBounds.
     */
    public final PDFPageView pdfPageView;
    /**
     * Shared paint used by most sections of onDraw. Each section sets its own style, color and
     * width before drawing, because the section before it leaves its settings on the paint.
     */
    public final Paint overlayPaint;
    /**
     * Paint for the area-corner handles. It is reset to a white fill partway through that section,
     * so its red stroke settings are applied again on every draw.
     */
    public final Paint circlePaint;
    public final Paint inkPaint;

    /**
     * Line width applied to overlayPaint at the start of every draw. The fallback branch of
     * computePopupPosition also lifts the popup by twice this value above the target.
     */
    public final int strokeWidth;
    /**
     * Width of the area frame lines and of the red handle rings. The white disc inside each ring
     * has a radius smaller by this amount, which leaves a visible ring of this thickness.
     */
    public final int handleStrokeWidth;
    /**
     * Radius of the area-corner rings. The frame lines stop this far short of each corner, so they
     * end at the rings instead of running through them.
     */
    public final int cornerRadius;
    /**
     * Half the side length of each text-selection handle square and the radius of its rounded
     * corners. It is also the gap above a content-edit target, and one third of the gap below it.
     */
    public final int popupGap;
    /**
     * Smallest distance kept between a clamped edit or image popup and the screen's left or right
     * edge. It is also used as both the upper and the lower gap for the image popup.
     */
    public final int horizontalMargin;
    /**
     * Extra distance added when computePopupPosition gives up on its preferred side of the target
     * and tries the other side.
     */
    public final int popupSpacing;

    /**
     * Anchor of the start handle in overlay pixels, taken from the left and bottom of
     * selectionHandles.start. The constructor keeps the caller's instance, so the caller sees each
     * update made in onDraw.
     */
    public final PointF startPoint;
    /**
     * Anchor of the end handle in overlay pixels, taken from the right and bottom of
     * selectionHandles.end and rewritten on each draw that shows handles.
     */
    public final PointF endPoint;
    /**
     * Square drawn for the start handle, reaching 2 * popupGap to the left of startPoint and the
     * same distance down from it. This is the same object the caller passed in.
     */
    public final RectF startRect;
    /**
     * Square drawn for the end handle, reaching 2 * popupGap to the right of endPoint and the same
     * distance down from it.
     */
    public final RectF endRect;

    /**
     * Cleared and then rebuilt from the selected lines on each draw that has a selection. It holds
     * page coordinates, not overlay pixels.
     */
    public final RectF unionRect = new RectF();

    /**
     * Scratch buffer for getLocationInWindow, so computePopupPosition needs no new array for each
     * location it reads. Every call overwrites both slots.
     */
    public final int[] locationBuf = new int[2];

    /**
     * One path reused for every ink stroke. It is rewound before each stroke, which empties it but
     * keeps the memory it has already allocated.
     */
    public final Path strokePath = new Path();


    /**
     * Stores each argument as given without copying it. The PointF and RectF handle objects
     * therefore stay shared with the caller and carry the geometry that onDraw writes into them.
     */
    public PageOverlay(
            PDFPageView pdfPageView,
            Context context,
            Paint overlayPaint,
            int strokeWidth,
            int handleStrokeWidth,
            Paint circlePaint,
            int cornerRadius,
            int popupGap,
            PointF startPoint,
            RectF startRect,
            PointF endPoint,
            RectF endRect,
            int horizontalMargin,
            Paint inkPaint, int popupSpacing) {
        super(context);
        this.pdfPageView = pdfPageView;
        this.overlayPaint = overlayPaint;
        this.strokeWidth = strokeWidth;
        this.handleStrokeWidth = handleStrokeWidth;
        this.circlePaint = circlePaint;
        this.cornerRadius = cornerRadius;
        this.popupGap = popupGap;
        this.startPoint = startPoint;
        this.startRect = startRect;
        this.endPoint = endPoint;
        this.endRect = endRect;
        this.horizontalMargin = horizontalMargin;
        this.inkPaint = inkPaint;
        this.popupSpacing = popupSpacing;
    }


    // 返回弹窗在窗口中的 x、y 以及是否显示在目标上方；目标不可见时 x、y 为 -1
    public final ValueTriple<Integer, Integer, Boolean> computePopupPosition(View popupView, RectF targetRect, int aboveGap, int belowGap, PDFReaderView readerView, float drawScale, int windowHeight) {
        // Fills locationBuf with this overlay's window position first. The PageView branch
        // overwrites it, but the fallback branch further down reads this value unchanged.
        getLocationInWindow(locationBuf);
        boolean outVisible = true;
        boolean showAbove = true;
        int screenX;
        int screenY;
        int pageViewX, pageViewY;
        int readerX, readerY, readerW, readerH;
        boolean hasPageView = getParent() instanceof PageView;
        if (hasPageView) {
            ((PageView) getParent()).getLocationInWindow(locationBuf);
            pageViewX = locationBuf[0];
            pageViewY = locationBuf[1];
            readerView.getLocationInWindow(locationBuf);
            readerX = locationBuf[0];
            readerY = locationBuf[1];
            readerW = readerView.getWidth();
            readerH = readerView.getHeight();
            // Turns width and height into the reader's right and bottom window edges, so from here
            // on readerW and readerH hold coordinates, not sizes. Example: a reader at y 200 with
            // height 1800 gives readerH 2000.
            readerW += readerX;
            readerH += readerY;
        } else {
            // Sentinel values that make the check below fail, so the call falls through to the
            // simple placement above the target.
            pageViewX = pageViewY = Integer.MAX_VALUE;
            readerX = readerW = readerH = readerY = -1;
        }

        // A reader reporting a negative window x or y also fails this check and is sent to the
        // fallback placement.
        if (pageViewX != Integer.MAX_VALUE && pageViewY != Integer.MAX_VALUE
                && readerX >= 0 && readerY >= 0 && readerW >= 0 && readerH >= 0) {

            // Target edges in window pixels (Global) or measured from the reader's top (InReader).
            // Example: pageViewY 300, readerY 200, targetRect.top 50 and drawScale 2 give topLocal
            // 100, topInReader 200 and topGlobal 400.
            int topLocal = (int) (targetRect.top * drawScale);
            int topInReader = pageViewY - readerY + topLocal;
            int topGlobal = pageViewY + topLocal;
            int leftGlobal = pageViewX + (int) (targetRect.left * drawScale);
            int centerXGlobal = leftGlobal + (int) (targetRect.width() * drawScale / 2f);
            int rightGlobal = leftGlobal + (int) (targetRect.width() * drawScale);
            int bottomInReader = topInReader + (int) (targetRect.height() * drawScale);


            // Centers the popup horizontally on the target. The result can be negative or run past
            // the screen edge, and the callers in onDraw clamp it.
            screenX = centerXGlobal - popupView.getMeasuredWidth() / 2;

            // The target counts as visible when it overlaps the reader on both axes; readerH -
            // readerY is the reader's height, which is compared with the top measured from the
            // reader. A target scrolled fully out of view ends with (-1, -1).
            outVisible = leftGlobal <= readerW && topInReader <= (readerH - readerY)
                    && bottomInReader >= 0 && rightGlobal >= readerX;
            if (outVisible) {
                // A target taller than two thirds of the window always tries the space above
                // first. Example: windowHeight 2400 gives a limit of 1600 pixels.
                int maxDataHeight = (int) (windowHeight * 2f / 3f);
                int rectHeight = (int) (targetRect.height() * drawScale);

                // Reads the reader's top into a separate array. The bottom edge here comes from
                // the measured height, not from getHeight as it did above.
                int[] readerLoc = new int[2];
                readerView.getLocationInWindow(readerLoc);
                int readerWindowTop = readerLoc[1];
                int readerWindowBottom = readerWindowTop + readerView.getMeasuredHeight();

                // A positive boundary reported by the reader raises the usable bottom edge to that
                // line. Zero or less leaves the reader's own bottom in place.
                if (readerView.getPopBottomBoundaryInWindow() > 0) {
                    readerWindowBottom = Math.min(readerWindowBottom, readerView.getPopBottomBoundaryInWindow());
                }

                int popupHeight = popupView.getMeasuredHeight();
                int screenBottomGlobal = topGlobal + rectHeight;

                // Tries below first when the target's top is nearer to the reader's top than one
                // popup height. Example: popupHeight 120 and topInReader 80 mean there is no room
                // above, so the popup goes below.
                if (rectHeight <= maxDataHeight && topInReader < popupHeight) {
                    // 选区不高且上方空间不足，优先显示在下方
                    screenY = screenBottomGlobal + belowGap;

                    // If the popup would overflow below, it tries above with popupSpacing added.
                    // If that also leaves the reader, the popup is pinned to the bottom edge over
                    // the target with showAbove false. When the space above fits, showAbove stays
                    // true.
                    if (screenY + popupHeight > readerWindowBottom) {
                        screenY = topGlobal - popupHeight - aboveGap - popupSpacing;
                        if (screenY < readerWindowTop) {
                            screenY = readerWindowBottom - popupHeight;
                            showAbove = false;
                        }
                    } else {
                        showAbove = false;
                    }
                } else {
                    // 否则优先显示在上方
                    screenY = topGlobal - popupView.getMeasuredHeight() - aboveGap;
                    if (screenY < readerWindowTop) {
                        // The space above ran past the reader's top, so the popup moves below with
                        // popupSpacing added. showAbove only becomes false when that position
                        // fits.
                        screenY = screenBottomGlobal + belowGap + popupSpacing;

                        if (screenY + popupHeight > readerWindowBottom) {
                            // Neither side fits, so the popup is pinned to the reader's top over
                            // the target, and showAbove is left true.
                            screenY = readerWindowTop;
                        } else {
                            showAbove = false;
                        }
                    }
                }
            } else {
                // The value is not used, because a false outVisible turns both returned
                // coordinates into -1.
                screenY = 0;
            }

        } else {
            // x is the target's center minus half the popup width, and y puts the popup's bottom 2
            // * strokeWidth above the target's top. Example: left 100, right 300, drawScale 2,
            // overlay x 0 and popup width 200: the cast applies to the sum, so (200 + 600) / 2 =
            // 400, and x = 300.
            if (popupView != null) {
                screenX = (int) (targetRect.left * drawScale + targetRect.right * drawScale) / 2 + locationBuf[0] - popupView.getMeasuredWidth() / 2;
                screenY = (int) (targetRect.top * drawScale) + locationBuf[1] - popupView.getMeasuredHeight() - strokeWidth * 2;
            } else {
                screenX = 0;
                screenY = 0;
            }
        }

        // -1 in both slots means the target is out of view, and callers test either slot.
        // showAbove is returned as it stands even in that case.
        return new ValueTriple<>(outVisible ? screenX : -1, outVisible ? screenY : -1, showAbove);
    }

    @SuppressLint("InflateParams")
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Restores the base width, because the area section leaves handleStrokeWidth on the shared
        // paint.
        overlayPaint.setStrokeWidth(strokeWidth);
        Context context = pdfPageView.context;
        int phoneW = context.getResources().getDisplayMetrics().widthPixels;
        int phoneH = context.getResources().getDisplayMetrics().heightPixels;
        PDFReaderView readerView;
        ViewParent parent = pdfPageView.getParent();
        // Without a PDFReaderView parent the method returns at once. Nothing is drawn, ink and
        // signatures included, and no popup is touched.
        if (parent instanceof PDFReaderView) {
            readerView = (PDFReaderView) parent;
        } else {
            readerView = null;
        }
        if (readerView == null) return;

        // Scale from page units to overlay pixels. Example: sourceScale 1, view width 1080 and
        // pageSize.x 540 give 2.0, so page x 100 is drawn at pixel 200. Every page rectangle in
        // this method uses it except the edit and image popup targets, which use getEditorScale.
        final float drawScale1 = pdfPageView.sourceScale * getWidth() / pdfPageView.pageSize.x;
        if (!pdfPageView.overlayHidden) {
            // Search boxes appear only while the overlay is not hidden. The box at searchIndex
            // gets the highlight color; an index outside the array leaves every box in the lighter
            // color.
            if (pdfPageView.searchBoxes != null && pdfPageView.searchBoxes.length > 0) {
                int rectCount = pdfPageView.searchBoxes.length;
                overlayPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < rectCount; i++) {
                    RectF rect = pdfPageView.searchBoxes[i];
                    if (pdfPageView.searchIndex == i) {
                        overlayPaint.setColor(ContextCompat.getColor(context, R.color.colorHighLight));
                    } else {
                        overlayPaint.setColor(ContextCompat.getColor(context, R.color.colorLight));
                    }
                    canvas.drawRect(rect.left * drawScale1, rect.top * drawScale1, rect.right * drawScale1, rect.bottom * drawScale1, overlayPaint);
                }
            }
        }
        // Link rectangles are filled only when highlightLinks is set. The color constant carries
        // its own alpha, so the page stays visible underneath.
        if (!pdfPageView.overlayHidden && pdfPageView.links != null && pdfPageView.highlightLinks) {
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setColor(0x80AC7225);
            for (LinkInfo link : pdfPageView.links) {
                RectF linkRect = link.rect;
                canvas.drawRect(linkRect.left * drawScale1, linkRect.top * drawScale1, linkRect.right * drawScale1, linkRect.bottom * drawScale1, overlayPaint);
            }
        }
        // An area selection is drawn as four ring handles at its corners and four frame lines
        // between them, with a popup attached.
        if (pdfPageView.areaRect != null) {
            overlayPaint.setStyle(Paint.Style.STROKE);
            overlayPaint.setStrokeWidth(handleStrokeWidth);
            overlayPaint.setColor(ContextCompat.getColor(context, R.color.red));

            circlePaint.setColor(ContextCompat.getColor(context, R.color.red));
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeWidth(handleStrokeWidth);

            // Red ring outlines of radius cornerRadius, centered exactly on the four corners of
            // the scaled area.
            canvas.drawCircle(pdfPageView.areaRect.left * drawScale1, pdfPageView.areaRect.top * drawScale1, cornerRadius, circlePaint);
            canvas.drawCircle(pdfPageView.areaRect.right * drawScale1, pdfPageView.areaRect.top * drawScale1, cornerRadius, circlePaint);
            canvas.drawCircle(pdfPageView.areaRect.left * drawScale1, pdfPageView.areaRect.bottom * drawScale1, cornerRadius, circlePaint);
            canvas.drawCircle(pdfPageView.areaRect.right * drawScale1, pdfPageView.areaRect.bottom * drawScale1, cornerRadius, circlePaint);

            // reset() clears the paint's style and width, so the white discs below are plain
            // fills. Because of this reset, the red settings above are applied again on every
            // draw.
            circlePaint.reset();
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            circlePaint.setColor(Color.WHITE);
            // White discs of radius cornerRadius - handleStrokeWidth fill the ring interiors.
            // Example: radius 24 and width 4 give a 20-pixel disc inside a 24-pixel ring.
            canvas.drawCircle(pdfPageView.areaRect.left * drawScale1, pdfPageView.areaRect.top * drawScale1, cornerRadius - handleStrokeWidth, circlePaint);
            canvas.drawCircle(pdfPageView.areaRect.right * drawScale1, pdfPageView.areaRect.top * drawScale1, cornerRadius - handleStrokeWidth, circlePaint);
            canvas.drawCircle(pdfPageView.areaRect.left * drawScale1, pdfPageView.areaRect.bottom * drawScale1, cornerRadius - handleStrokeWidth, circlePaint);
            canvas.drawCircle(pdfPageView.areaRect.right * drawScale1, pdfPageView.areaRect.bottom * drawScale1, cornerRadius - handleStrokeWidth, circlePaint);

            // areaLines holds four segments of (x0, y0, x1, y1) in the order top, right, bottom,
            // left, each shortened by cornerRadius at both ends. Example: left 100, scale 2 and
            // radius 24 start the top segment at x 224. The array lives on pdfPageView and is
            // overwritten on each draw.
            pdfPageView.areaLines[0] = pdfPageView.areaRect.left * drawScale1 + cornerRadius;
            pdfPageView.areaLines[1] = pdfPageView.areaRect.top * drawScale1;
            pdfPageView.areaLines[2] = pdfPageView.areaRect.right * drawScale1 - cornerRadius;
            pdfPageView.areaLines[3] = pdfPageView.areaRect.top * drawScale1;

            pdfPageView.areaLines[4] = pdfPageView.areaRect.right * drawScale1;
            pdfPageView.areaLines[5] = pdfPageView.areaRect.top * drawScale1 + cornerRadius;
            pdfPageView.areaLines[6] = pdfPageView.areaRect.right * drawScale1;
            pdfPageView.areaLines[7] = pdfPageView.areaRect.bottom * drawScale1 - cornerRadius;

            pdfPageView.areaLines[8] = pdfPageView.areaRect.right * drawScale1 - cornerRadius;
            pdfPageView.areaLines[9] = pdfPageView.areaRect.bottom * drawScale1;
            pdfPageView.areaLines[10] = pdfPageView.areaRect.left * drawScale1 + cornerRadius;
            pdfPageView.areaLines[11] = pdfPageView.areaRect.bottom * drawScale1;

            pdfPageView.areaLines[12] = pdfPageView.areaRect.left * drawScale1;
            pdfPageView.areaLines[13] = pdfPageView.areaRect.bottom * drawScale1 - cornerRadius;
            pdfPageView.areaLines[14] = pdfPageView.areaRect.left * drawScale1;
            pdfPageView.areaLines[15] = pdfPageView.areaRect.top * drawScale1 + cornerRadius;
            canvas.drawLines(pdfPageView.areaLines, overlayPaint);

            // Inflates the area popup once and measures it with AT_MOST bounds of 90% of the
            // screen width and dp_40 in height, so it has a measured size before it is first
            // shown.
            if (pdfPageView.areaPopup == null || pdfPageView.areaPopupView == null) {
                pdfPageView.areaPopupView = LayoutInflater.from(context).inflate(R.layout.layout_popup_copy_pdf, null);
                TextView tvCopy = pdfPageView.areaPopupView.findViewById(R.id.copy_tv);
                String copyText = context.getResources().getString(R.string.close1);
                tvCopy.setText(copyText);

                int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (phoneW * 0.9f), View.MeasureSpec.AT_MOST);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.dp_40), View.MeasureSpec.AT_MOST);

                pdfPageView.areaPopupView.measure(widthSpec, heightSpec);

                pdfPageView.areaPopup = new PopupWindow(pdfPageView.areaPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pdfPageView.areaPopup.setContentView(pdfPageView.areaPopupView);
                pdfPageView.areaPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.text_selection_dialog_bg));

                pdfPageView.areaPopupView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageActionListener pageActionListener = pdfPageView.actionListener;
                        if (pageActionListener != null) {
                            // The area is cleared and the popup dismissed only when startEditing
                            // returns true. Otherwise both stay as they are.
                            boolean isAdd = pageActionListener.startEditing();
                            if (isAdd) {
                                pdfPageView.clearArea();
                                pdfPageView.areaPopup.dismiss();
                            }
                        }
                    }
                });
            }
            if (pdfPageView.areaPopup != null) {
                // position[2] == 1 means show the popup at position[0], position[1]; any other
                // value dismisses it. A null array leaves the popup untouched.
                int[] position = pdfPageView.getAreaPopupPosition();
                if (position != null) {
                    int visibility = position[2];
                    int popupX = position[0];
                    int popupY = position[1];
                    if (visibility == 1) {
                        // While the popup is showing, its position is read again and the popup is
                        // moved with update. Passing -1 for width and height keeps its current
                        // size.
                        if (pdfPageView.areaPopup != null && pdfPageView.areaPopup.isShowing()) {
                            int[] arrayPosition = pdfPageView.getAreaPopupPosition();
                            if (arrayPosition != null) {
                                int areaVisibility = arrayPosition[2];
                                if (areaVisibility == 1) {
                                    int x = arrayPosition[0];
                                    int y = arrayPosition[1];
                                    pdfPageView.areaPopup.update(x, y, -1, -1);
                                }
                            }
                        } else {
                            // A popup that is not showing is shown only while the reader is
                            // neither scrolling nor scaling. onPageChanged fires with this page's
                            // number on each such show, not on updates.
                            PDFReaderView readerViewNew = (PDFReaderView) pdfPageView.getParent();
                            pdfPageView.areaPopup.dismiss();
                            if (!readerViewNew.isScrolling && !readerViewNew.isScaling) {
                                pdfPageView.areaPopup.showAtLocation(readerViewNew, Gravity.NO_GRAVITY, popupX, popupY);
                                PageActionListener pageActionListener = pdfPageView.actionListener;
                                if (pageActionListener != null) {
                                    pageActionListener.onPageChanged(pdfPageView.pageNumber);
                                }
                            }
                        }
                    } else {
                        pdfPageView.areaPopup.dismiss();
                    }
                }
            }
        } else {
            // No area is selected, so any area popup left over from earlier is closed.
            if (pdfPageView.areaPopup != null) {
                pdfPageView.areaPopup.dismiss();
            }
        }
        // Text selection: each key of selectedLines is scaled into lineRect and filled. lineRect
        // belongs to pdfPageView and is overwritten for each line.
        boolean isContentBarVisible = !pdfPageView.selectedLines.isEmpty();
        if (isContentBarVisible) {
            overlayPaint.setStyle(Paint.Style.FILL);
            overlayPaint.setColor(ContextCompat.getColor(context, R.color.colorText));
            unionRect.setEmpty();
            for (TextLine tl : pdfPageView.selectedLines.keySet()) {
                pdfPageView.lineRect.set(tl.left * drawScale1, tl.top * drawScale1, tl.right * drawScale1, tl.bottom * drawScale1);
                // selectionBounds is created from the first line only when it is null, and after
                // that it only grows. This method never clears it, so it can still hold lines from
                // earlier draws. unionRect, by contrast, is rebuilt from empty each time. Both
                // stay in page units.
                if (pdfPageView.selectionBounds == null) {
                    pdfPageView.selectionBounds = new RectF(tl);
                    unionRect.union(tl);
                } else {
                    pdfPageView.selectionBounds.union(tl);
                    unionRect.union(tl);
                }
                canvas.drawRect(pdfPageView.lineRect, overlayPaint);
            }
            // Handles are not drawn while one is being dragged; the rest of the draw continues.
            if (pdfPageView.selectionHandles != null && !(readerView.getIsTouchStartHand() || readerView.getIsTouchEndHand())) {
                overlayPaint.setColor(ContextCompat.getColor(context, R.color.colorHandleSelectText));
                float size = popupGap;
                // The start handle is a square of side 2 * size hanging down and to the left of
                // the start box's bottom-left corner. The radii array gives x, y pairs for the
                // top-left, top-right, bottom-right and bottom-left corners, so only the top-right
                // corner is sharp and it touches the anchor. Example: size 10 and anchor (200,
                // 300) give the square (180, 300, 200, 320). A negative coordinate skips the
                // handle.
                if (pdfPageView.selectionHandles.start != null && pdfPageView.selectionHandles.start.left >= 0 && pdfPageView.selectionHandles.start.top >= 0) {
                    startPoint.set(pdfPageView.selectionHandles.start.left * drawScale1, pdfPageView.selectionHandles.start.bottom * drawScale1);
                    startRect.set(startPoint.x - size * 2, startPoint.y, startPoint.x, startPoint.y + size * 2);
                    float[] start = {size, size, 0, 0, size, size, size, size};
                    pdfPageView.handlePath.reset();
                    pdfPageView.handlePath.addRoundRect(startRect, start, Path.Direction.CW);
                    canvas.drawPath(pdfPageView.handlePath, overlayPaint);
                }
                // The end handle mirrors the start handle: it hangs down and to the right of the
                // end box's bottom-right corner, and its top-left corner is the sharp one.
                // Example: anchor (500, 300) and size 10 give (500, 300, 520, 320).
                if (pdfPageView.selectionHandles.end != null && pdfPageView.selectionHandles.end.right >= 0 && pdfPageView.selectionHandles.end.bottom >= 0) {
                    endPoint.set(pdfPageView.selectionHandles.end.right * drawScale1, pdfPageView.selectionHandles.end.bottom * drawScale1);
                    endRect.set(endPoint.x, endPoint.y, endPoint.x + size * 2, endPoint.y + size * 2);
                    float[] end = {0, 0, size, size, size, size, size, size};
                    pdfPageView.handlePath.reset();
                    pdfPageView.handlePath.addRoundRect(endRect, end, Path.Direction.CW);
                    canvas.drawPath(pdfPageView.handlePath, overlayPaint);
                }
            }

            PDFReaderView readerViewTmp = (PDFReaderView) PageView.getReaderView(pdfPageView);
            // The copy popup needs select-text mode, popupsEnabled, no handle being dragged, no
            // scrolling or scaling, canShowCopyPopup and popups not hidden. If any of these fails
            // it is dismissed.
            boolean isSelectText = readerViewTmp != null && readerViewTmp.isSelectTextMode() && pdfPageView.popupsEnabled;
            boolean isTouchHand = readerViewTmp.getIsTouchStartHand() || readerViewTmp.getIsTouchEndHand();

            if (isSelectText && !isTouchHand && !readerViewTmp.isScrolling && !readerViewTmp.isScaling
                    && pdfPageView.canShowCopyPopup() && !PageView.isPopupHidden(pdfPageView)) {
                // While the popup is showing, it is only moved to the new position, and nothing is
                // inflated again.
                if (pdfPageView.copyPopup != null && pdfPageView.copyPopupView != null
                        && pdfPageView.copyPopup.isShowing()) {
                    if (pdfPageView.copyPopup != null
                            && pdfPageView.copyPopup.isShowing()) {
                        int[] position = pdfPageView.getCopyPopupPosition();
                        if (position != null) {
                            int visibility = position[2];
                            if (visibility == 1) {
                                int x = position[0];
                                int y = position[1];
                                pdfPageView.copyPopup.update(x, y, -1, -1);
                            }
                        }
                    }
                } else {
                    // Lazy creation: viewLine1 and the child that follows it are hidden, which
                    // reduces copy_replace_dialog to its remaining buttons. It is measured with
                    // AT_MOST bounds of 90% of the screen width and dp_62 in height.
                    if (pdfPageView.copyPopup == null || pdfPageView.copyPopupView == null) {
                        pdfPageView.copyPopupView = LayoutInflater.from(context).inflate(R.layout.copy_replace_dialog, null);
                        View line = pdfPageView.copyPopupView.findViewById(R.id.viewLine1);
                        if (line != null) {
                            line.setVisibility(View.GONE);
                            ViewGroup lineParent = (ViewGroup) line.getParent();
                            if (lineParent != null) {
                                int index = lineParent.indexOfChild(line);
                                if (index + 1 < lineParent.getChildCount()) {
                                    View nextView = lineParent.getChildAt(index + 1);
                                    nextView.setVisibility(View.GONE);
                                }
                            }
                        }
                        int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (phoneW * 0.9f), View.MeasureSpec.AT_MOST);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.dp_62), View.MeasureSpec.AT_MOST);

                        pdfPageView.copyPopupView.measure(widthSpec, heightSpec);

                        pdfPageView.copyPopup = new PopupWindow(pdfPageView.copyPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        pdfPageView.copyPopup.setContentView(pdfPageView.copyPopupView);

                        pdfPageView.copyPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.text_selection_dialog_bg));

                        // Each button gets a listener only when its id exists in the layout, and
                        // both listeners keep a reference to this overlay.
                        View cp = pdfPageView.copyPopupView.findViewById(R.id.copy_btn);
                        View repl = pdfPageView.copyPopupView.findViewById(R.id.replace_tv);
                        if (cp != null) {
                            cp.setOnClickListener(new ClickDispatcher(this, 27));
                        }
                        if (repl != null) {
                            repl.setOnClickListener(new FragmentHost(this));
                        }
                    }
                    if (pdfPageView.copyPopup != null) {
                        int[] position = pdfPageView.getCopyPopupPosition();
                        // The popup is shown only when position[2] is 1. onSelectionStarted fires
                        // on the first show after copyPopupPending was set, and clearing the flag
                        // keeps later shows from repeating it.
                        if (position != null) {
                            int x = position[0];
                            int y = position[1];
                            int visibility = position[2];
                            if (visibility == 1) {
                                readerViewTmp = (PDFReaderView) pdfPageView.getParent();
                                pdfPageView.copyPopup.showAtLocation(readerViewTmp, Gravity.NO_GRAVITY, x, y);
                                if (pdfPageView.copyPopupPending) {
                                    PageActionListener pageActionListener = pdfPageView.actionListener;
                                    if (pageActionListener != null) {
                                        pageActionListener.onSelectionStarted();
                                    }
                                    pdfPageView.copyPopupPending = false;
                                }
                            }
                        }
                    }
                }
            } else {
                // A selection exists but the conditions for the copy popup fail, so the popup is
                // closed.
                if (pdfPageView.copyPopup != null) {
                    if (pdfPageView.copyPopup != null) {
                        pdfPageView.copyPopup.dismiss();
                    }
                }
            }
        } else {
            // No text is selected, so any copy popup is closed.
            if (pdfPageView.copyPopup != null) {
                pdfPageView.copyPopup.dismiss();
            }
        }
        // Image and content editing also need the editor helper's editing flag; text editing needs
        // only isEditingText.
        boolean isEditMode = pdfPageView.getTextEditorHelper() != null && pdfPageView.getTextEditorHelper().editing;
        boolean isEditImage = pdfPageView.isEditingImage() && isEditMode;
        boolean isEditText = pdfPageView.isEditingText();
        boolean isEditContent = pdfPageView.isEditingContent() && isEditMode;
        if ((isEditImage || isEditText || isEditContent) && pdfPageView.popupsEnabled) {
            RectF rectF = pdfPageView.getSelectTextBlockRectF();
            if (readerView.isScrolling || readerView.isScaling || !readerView.editPopupsEnabled || rectF == null) {
                pdfPageView.dismissEditPopup();
            } else {
                // Chooses one kind with image first, then text, then content: 1 image, 2 text, 3
                // content. The same number becomes the view tag and the popup's type.
                int typeFlag = 0;
                if (isEditImage) {
                    typeFlag = 1;
                } else if (isEditText) {
                    typeFlag = 2;
                } else {
                    typeFlag = 3;
                }

                // The popup is rebuilt when it is missing, not showing, or built for another kind.
                // A dismissed popup is therefore inflated again, with new listeners, on the next
                // draw that needs it.
                if (pdfPageView.editPopup == null || !pdfPageView.editPopup.isShowing() || pdfPageView.editPopup.type != typeFlag) {
                    pdfPageView.dismissEditPopup();
                    int layoutId;
                    if (isEditImage) {
                        layoutId = R.layout.copy_replace_dialog;
                    } else if (isEditText) {
                        layoutId = R.layout.layout_popup_copy_pdf;
                    } else {
                        layoutId = R.layout.layout_popup_copy_replace;
                    }

                    pdfPageView.editPopupView = LayoutInflater.from(context).inflate(layoutId, null);
                    pdfPageView.editPopupView.setTag(typeFlag);
                    View finalView = pdfPageView.editPopupView;
                    // Case 1 uses the ids in copy_replace_dialog for rotate, replace and close.
                    // Case 2 has a single confirm button. Case 3 has replace, an optional delete
                    // and close.
                    switch (typeFlag) {
                        case 1:
                            TextView rotateBtn = finalView.findViewById(R.id.viewLine1);
                            if (rotateBtn != null) {
                                rotateBtn.setOnClickListener(new RotateClickListener(this));
                            }
                            TextView replaceBtn = finalView.findViewById(R.id.copy_btn);
                            if (replaceBtn != null) {
                                replaceBtn.setText(R.string.app_replace);
                                replaceBtn.setOnClickListener(new ReplaceClickListener(this));
                            }

                            TextView closeBtn = finalView.findViewById(R.id.replace_tv);
                            if (closeBtn != null) {
                                closeBtn.setText(R.string.close1);
                                closeBtn.setOnClickListener(new DismissClickListener(this));
                            }
                            break;
                        case 2:
                            TextView copyBtn = finalView.findViewById(R.id.copy_tv);
                            if (copyBtn != null) {
                                copyBtn.setText(R.string.ok);
                                copyBtn.setOnClickListener(new CopyClickListener(this));
                            }
                            break;

                        case 3:
                            TextView replaceTv = finalView.findViewById(R.id.copy_btn);
                            if (replaceTv != null) {
                                replaceTv.setText(R.string.app_replace);
                                replaceTv.setOnClickListener(new TextClickListener(this));
                            }
                            TextView deleteTv = finalView.findViewById(R.id.text_edit_delete);

                            if (deleteTv != null) {
                                boolean deleteTxt = pdfPageView.canDelete();
                                // When canDelete is false, the delete view and the sibling just
                                // before it are hidden. The index > 0 check keeps getChildAt from
                                // reading before the first child.
                                if (!deleteTxt) {
                                    deleteTv.setVisibility(View.GONE);
                                    ViewGroup deleteParent = (ViewGroup) deleteTv.getParent();
                                    if (deleteParent != null) {
                                        int index = deleteParent.indexOfChild(deleteTv);
                                        if (index > 0) { // 检查是否可以减1
                                            View previousView = deleteParent.getChildAt(index - 1);
                                            previousView.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    deleteTv.setText(R.string.ok);
                                    deleteTv.setOnClickListener(new EraseClickListener(this));
                                }

                            }
                            TextView closeTv = finalView.findViewById(R.id.image_setup_confirm_tv);
                            if (closeTv != null) {
                                closeTv.setText(R.string.close1);
                                closeTv.setOnClickListener(new DismissClickListener(this));
                            }
                            break;
                    }
                    // An UNSPECIFIED measure gives the popup its natural size, which
                    // computePopupPosition uses to center it and to decide which side of the
                    // target it fits on.
                    pdfPageView.editPopupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    pdfPageView.editPopup = new PageView.EditPopupWindow(pdfPageView.editPopupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The type is -1 while the window is set up and becomes typeFlag at the end.
                    // The check above reads only that final value.
                    pdfPageView.editPopup.type = -1;
                    pdfPageView.editPopup.setContentView(pdfPageView.editPopupView);
                    pdfPageView.editPopup.setOutsideTouchable(false);
                    pdfPageView.editPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.text_selection_dialog_bg));
                    pdfPageView.editPopup.type = typeFlag;
                }

                // Text targets switch to the cursor rectangle and content targets to the selected
                // content rectangle, while image targets keep the block rectangle. All of these
                // are page units scaled by getEditorScale.
                float scale = pdfPageView.getEditorScale();
                if (isEditText) {
                    rectF = pdfPageView.getCursorRect();
                } else if (isEditContent) {
                    rectF = pdfPageView.getSelectContentRect();
                }
                int aboveGap;
                int belowGap;
                // Gaps depend on the kind: content gets popupGap above and three times that below
                // (10 gives 10 and 30), text gets dp_12 on both sides, and image gets none.
                if (isEditContent) {
                    aboveGap = popupGap;
                    belowGap = popupGap * 3;
                } else if (isEditText) {
                    aboveGap = getResources().getDimensionPixelSize(R.dimen.dp_12);
                    belowGap = aboveGap;
                } else {
                    aboveGap = 0;
                    belowGap = 0;
                }

                ValueTriple<Integer, Integer, Boolean> result = computePopupPosition(pdfPageView.editPopupView, rectF, aboveGap, belowGap, readerView, scale, phoneH);
                int popupX = result.first;
                int popupY = result.second;
                boolean isReverse = result.third;

                // A -1 from computePopupPosition means the target is out of the reader's view, so
                // the popup is dismissed instead of placed.
                if (popupX == -1 || popupY == -1) {
                    pdfPageView.dismissEditPopup();
                } else {
                    // Clamping: a y outside 0 to phoneH becomes 0, an x of 0 or less becomes
                    // horizontalMargin, and an x at or past phoneW minus the popup width becomes
                    // that limit minus the margin. Example: phoneW 1080, width 400 and margin 16
                    // give a limit of 680, so x 700 becomes 664 and x 600 is kept.
                    if (popupY < 0 || popupY > phoneH) {
                        popupY = 0;
                    }
                    if (popupX <= 0) {
                        popupX = horizontalMargin;
                    } else if (pdfPageView.editPopupView != null) {
                        int limitedX = phoneW - pdfPageView.editPopupView.getMeasuredWidth();
                        popupX = popupX >= limitedX ? limitedX - horizontalMargin : popupX;
                    }
                    // When the popup sits above the target, copy_tv_lay is hidden and copy_tv2_lay
                    // shown, and the reverse when it sits below. Ids missing from the inflated
                    // layout are skipped.
                    View downTip = pdfPageView.editPopupView.findViewById(R.id.copy_tv_lay);
                    View upTip = pdfPageView.editPopupView.findViewById(R.id.copy_tv2_lay);
                    if (isReverse) {
                        if (downTip != null) {
                            downTip.setVisibility(View.GONE);
                        }
                        if (upTip != null) {
                            upTip.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (downTip != null) {
                            downTip.setVisibility(View.VISIBLE);
                        }
                        if (upTip != null) {
                            upTip.setVisibility(View.GONE);
                        }
                    }

                    // Shown or moved only while popups are not hidden; otherwise an open popup is
                    // dismissed and the object kept. With NO_GRAVITY the coordinates are window
                    // positions, matching what computePopupPosition returns.
                    if (!PageView.isPopupHidden(pdfPageView)) {
                        if (PageView.getEditPopup(pdfPageView).isShowing()) {
                            PageView.getEditPopup(pdfPageView).update(popupX, popupY, -1, -1);
                        } else {
                            if (pdfPageView.getParent() instanceof ReaderView) {
                                PageView.getEditPopup(pdfPageView).showAtLocation((ReaderView) pdfPageView.getParent(), Gravity.NO_GRAVITY, popupX, popupY);
                            } else {
                                PageView.getEditPopup(pdfPageView).showAtLocation(pdfPageView, Gravity.NO_GRAVITY, popupX, popupY);
                            }
                        }
                        // One-shot callbacks: the pending flag of the kind on screen is reported
                        // once and then cleared. A flag for a kind not on screen stays set for
                        // later.
                        PageActionListener pageActionListener = pdfPageView.actionListener;
                        if (pageActionListener != null) {
                            if (isEditImage && pdfPageView.imageEditPending) {
                                pageActionListener.onToolShown(5);
                                pdfPageView.imageEditPending = false;
                            } else if (isEditText && pdfPageView.textEditPending) {
                                pageActionListener.onToolShown(6);
                                pdfPageView.textEditPending = false;
                            } else if (isEditContent && pdfPageView.contentEditPending) {
                                pageActionListener.onTextBubbleShown(pdfPageView.canDelete());
                                pdfPageView.contentEditPending = false;
                            }
                        }
                    } else {
                        if (PageView.getEditPopup(pdfPageView) != null && PageView.getEditPopup(pdfPageView).isShowing()) {
                            PageView.getEditPopup(pdfPageView).dismiss();
                        }
                    }
                }
            }
        } else {
            // No edit mode is active, or popups are turned off, so the edit popup is closed.
            pdfPageView.dismissEditPopup();
        }

        // The image-adjust popup needs ADJUST_IMAGE mode, a selected image that has a rectangle,
        // the helper's imagePopupEnabled flag and popupsEnabled.
        boolean isAdjustImage = (pdfPageView.editorHelper.mode == EditMode.ADJUST_IMAGE)
                && pdfPageView.editorHelper.selectedImage != null
                && pdfPageView.editorHelper.selectedImage.rectF != null
                && pdfPageView.editorHelper.imagePopupEnabled
                && pdfPageView.popupsEnabled;

        if (isAdjustImage) {
            RectF rectF = pdfPageView.getSelectImageBlockRectF();
            if (readerView.isScrolling || readerView.isScaling || !readerView.editPopupsEnabled || rectF == null) {
                pdfPageView.dismissImagePopup();
            } else {
                // The view is inflated, wired and measured once, then cached. Its PopupWindow is
                // created further down, only once a visible position has been computed.
                if (PageView.getImagePopupView(pdfPageView) == null) {
                    pdfPageView.imagePopupView = LayoutInflater.from(context).inflate(R.layout.layout_image_option_setting, null);
                    View rotateLeft = PageView.getImagePopupView(pdfPageView).findViewById(R.id.image_setup_delete_tv);
                    rotateLeft.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rotates by -90 degrees only while the helper is still in
                            // ADJUST_IMAGE mode, but the listener is told about the click in every
                            // case.
                            if (pdfPageView.editorHelper.mode == EditMode.ADJUST_IMAGE) {
                                PdfTextEditorHelper helper = pdfPageView.editorHelper;
                                helper.rotateImage(-90.0F);
                            }
                            PageActionListener pageActionListener = pdfPageView.actionListener;
                            if (pageActionListener != null) {
                                pageActionListener.onToolClicked(8, 9, pdfPageView);
                            }
                        }
                    });
                    View rotateRight = PageView.getImagePopupView(pdfPageView).findViewById(R.id.tvRotate);
                    rotateRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rotates by +90 degrees under the same mode check, and the listener
                            // is again told about the click in every case.
                            if (pdfPageView.editorHelper.mode == EditMode.ADJUST_IMAGE) {
                                PdfTextEditorHelper helper = pdfPageView.editorHelper;
                                helper.rotateImage(90.0F);
                            }
                            PageActionListener pageActionListener = pdfPageView.actionListener;
                            if (pageActionListener != null) {
                                pageActionListener.onToolClicked(8, 10, pdfPageView);
                            }
                        }
                    });
                    View delete = PageView.getImagePopupView(pdfPageView).findViewById(R.id.image_setup_confirm_tv);
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup closes first. pageIndex and selectedImage are read before
                            // clearImageState, so the delete task gets the values from the moment
                            // of the click.
                            pdfPageView.dismissImagePopup();
                            if (pdfPageView.editorHelper.mode == EditMode.ADJUST_IMAGE) {
                                PdfTextEditorHelper helper = pdfPageView.editorHelper;
                                int pageIndex = helper.pageIndex;
                                ImageBlockEntity entity = helper.selectedImage;
                                helper.clearImageState();
                                helper.postTask(new DeleteImageTask(helper, pageIndex, entity));
                            }
                            PageActionListener pageActionListener = pdfPageView.actionListener;
                            if (pageActionListener != null) {
                                pageActionListener.onToolClicked(8, 2, pdfPageView);
                            }
                        }
                    });
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    PageView.getImagePopupView(pdfPageView).measure(widthSpec, heightSpec);
                }

                float editorScale = pdfPageView.getEditorScale();
                // horizontalMargin serves as both the upper and the lower gap. The result is
                // clamped below the same way as the edit popup.
                ValueTriple<Integer, Integer, Boolean> result = computePopupPosition(PageView.getImagePopupView(pdfPageView), rectF, horizontalMargin, horizontalMargin,
                        readerView, editorScale, phoneH);
                int popupX = result.first;
                int popupY = result.second;
                boolean isReverse = result.third;
                if (popupX == -1 || popupY == -1) {
                    pdfPageView.dismissImagePopup();
                } else {
                    if (popupY < 0 || popupY > phoneH) {
                        popupY = 0;
                    }
                    if (popupX <= 0) {
                        popupX = horizontalMargin;
                    } else if (PageView.getImagePopupView(pdfPageView) != null) {
                        int limitedX = phoneW - PageView.getImagePopupView(pdfPageView).getMeasuredWidth();
                        popupX = popupX >= limitedX ? limitedX - horizontalMargin : popupX;
                    }
                    // The PopupWindow is created the first time a visible position exists and is
                    // then reused. The view measured above gives its size.
                    if (PageView.getImagePopup(pdfPageView) == null) {
                        pdfPageView.imagePopup = new PopupWindow(PageView.getImagePopupView(pdfPageView), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        PageView.getImagePopup(pdfPageView).setContentView(PageView.getImagePopupView(pdfPageView));
                        PageView.getImagePopup(pdfPageView).setOutsideTouchable(false);
                        PageView.getImagePopup(pdfPageView).setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.text_selection_dialog_bg));
                    }
                    if (!PageView.isPopupHidden(pdfPageView)) {
                        View tip1 = PageView.getImagePopupView(pdfPageView).findViewById(R.id.copy_tv_lay);
                        View tip2 = PageView.getImagePopupView(pdfPageView).findViewById(R.id.copy_tv2_lay);
                        if (isReverse) {
                            if (tip1 != null) {
                                tip1.setVisibility(View.GONE);
                            }
                            if (tip2 != null) {
                                tip2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (tip1 != null) {
                                tip1.setVisibility(View.VISIBLE);
                            }
                            if (tip2 != null) {
                                tip2.setVisibility(View.GONE);
                            }
                        }
                        if (PageView.getImagePopup(pdfPageView).isShowing()) {
                            PageView.getImagePopup(pdfPageView).update(popupX, popupY, -1, -1);
                        } else {
                            if (pdfPageView.getParent() instanceof ReaderView) {
                                PageView.getImagePopup(pdfPageView).showAtLocation((ReaderView) pdfPageView.getParent(), Gravity.NO_GRAVITY, popupX, popupY);
                            } else {
                                PageView.getImagePopup(pdfPageView).showAtLocation(pdfPageView, Gravity.NO_GRAVITY, popupX, popupY);
                            }
                        }
                        PageActionListener pageActionListener = pdfPageView.actionListener;
                        // onToolShown fires once per imagePopupPending. The flag is cleared even
                        // when no listener is set, so a listener added later will not receive that
                        // report.
                        if (pageActionListener != null && pdfPageView.imagePopupPending) {
                            pageActionListener.onToolShown(8);
                        }
                        if (pdfPageView.imagePopupPending) {
                            pdfPageView.imagePopupPending = false;
                        }
                    } else {
                        // Popups are hidden for this page, so the image popup is closed even
                        // though the target is in view.
                        pdfPageView.dismissImagePopup();
                    }
                }
            }
        } else {
            pdfPageView.dismissImagePopup();
        }
        // Ink strokes stored for this page number; a null result means none are drawn. The page's
        // ink color filter applies to every stroke.
        List<InkStroke> arrayList = DrawCache.HM.get(pdfPageView.pageNumber);
        if (arrayList != null) {
            inkPaint.setColorFilter(PageView.getInkColorFilter(pdfPageView));
            for (InkStroke stroke : arrayList) {
                Log.d("YMT", "0318>>>>>>>>>>>>enter");
                strokePath.rewind();
                // Smoothed path: each segment curves toward the previous point and ends at the
                // midpoint of the previous and current points. Example: (0,0), (10,0), (10,10) at
                // scale 1 give moveTo(0,0), quadTo(0,0,5,0), quadTo(10,0,10,5), then
                // lineTo(10,10).
                if (stroke.points.size() >= 2) {
                    Iterator<PointF> iterator = stroke.points.iterator();
                    PointF start = iterator.next();
                    float lastX = start.x * drawScale1;
                    float lastY = start.y * drawScale1;
                    strokePath.moveTo(lastX, lastY);

                    while (iterator.hasNext()) {
                        PointF nextPoint = iterator.next();
                        float nx = nextPoint.x * drawScale1;
                        float ny = nextPoint.y * drawScale1;
                        strokePath.quadTo(lastX, lastY, (nx + lastX) / 2, (ny + lastY) / 2);
                        lastX = nx;
                        lastY = ny;
                    }
                    // The curves stop at midpoints, so a straight line finishes the path at the
                    // last point.
                    strokePath.lineTo(lastX, lastY);
                    inkPaint.setStyle(Paint.Style.STROKE);
                    // The stored width is divided by the scale it was recorded at and multiplied
                    // by the page's current scale. Example: width 12, stroke.scale 2 and
                    // pdfPageView.scale 3 give 18 pixels.
                    inkPaint.setStrokeWidth(stroke.width / stroke.scale * pdfPageView.scale);
                    inkPaint.setColor(stroke.color);
                    canvas.drawPath(strokePath, inkPaint);
                } else {
                    // A stroke with a single point is drawn as a filled dot whose diameter is the
                    // scaled stroke width.
                    Log.d("YMT", "0318>>>>>>>>>>>>enter_2");
                    PointF point = stroke.points.get(0);
                    float realWidth = stroke.width / stroke.scale * pdfPageView.scale;
                    inkPaint.setStyle(Paint.Style.FILL);
                    inkPaint.setStrokeWidth(realWidth);
                    inkPaint.setColor(stroke.color);
                    canvas.drawCircle(point.x * drawScale1, point.y * drawScale1, realWidth / 2, inkPaint);
                }
            }
            arrayList.size();
        }

        Matrix matrix = new Matrix();
        ViewParent pageParent = pdfPageView.getParent();
        if (pageParent instanceof PDFReaderView) {
            PDFReaderView readerView_ = (PDFReaderView) pageParent;
            // Signatures are drawn only when the reader's showSignAnnotations flag is set. Entries
            // in the page's deleted list are skipped, and the annotation list is copied so the
            // loop reads a fixed snapshot.
            List<StampAnnotation> deletedSigns = pdfPageView.getPageDeleteSignAnnotations();
            if (readerView_.showSignAnnotations) {
                if (pdfPageView.signAnnotations != null && !pdfPageView.signAnnotations.isEmpty()) {
                    ArrayList<StampAnnotation> list = new ArrayList<>(pdfPageView.signAnnotations);
                    for (StampAnnotation annotation : list) {
                        if (deletedSigns.contains(annotation)) {
                            continue;
                        }
                        Bitmap bitmap = annotation.bitmap;
                        if (bitmap != null) {
                            RectF dstRect = annotation.rect;
                            // Recycled bitmaps are skipped, because Canvas throws when asked to
                            // draw one.
                            if (!bitmap.isRecycled()) {
                                // Pre-operations apply to bitmap points in reverse order: move the
                                // bitmap center to the origin, rotate, scale by annotation.scale,
                                // then move to the rectangle center; postScale turns page units
                                // into pixels. Example: a 200x100 bitmap, center (300, 400), scale
                                // 0.5, no rotation and drawScale1 2 map corner (0,0) to (500,
                                // 750).
                                matrix.reset();
                                matrix.preTranslate(dstRect.centerX(), dstRect.centerY());
                                matrix.preScale(annotation.scale, annotation.scale);
                                int rotation = annotation.rotation;
                                if (rotation != 0) {
                                    matrix.preRotate(rotation);
                                }
                                matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);// 归位
                                matrix.postScale(drawScale1, drawScale1);
                                canvas.save();
                                // Earlier sections can leave a translucent color on the shared
                                // paint, and drawBitmap applies the paint's alpha, so it is set to
                                // fully opaque first.
                                overlayPaint.setAlpha(255);
                                canvas.drawBitmap(bitmap, matrix, overlayPaint);
                                canvas.restore();
                            }
                        }
                    }
                }
            }
        }
    }
}
