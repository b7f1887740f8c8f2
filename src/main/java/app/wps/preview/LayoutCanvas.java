/*
 * Draws onto a bitmap through the normal Canvas and, while a page is open, also records a subset
 * of the calls as PdfOp entries on a PdfPage of the given PdfDocument; calls that are not
 * recorded, or that arrive with no open page, are written to the debug log instead. Because Canvas
 * does not expose its transform per call here, the class keeps its own matrix stack in step with
 * save, saveLayer, restore and every transform override. Callers open a page with startPage, draw,
 * then close it with endPage, which hands the page to the document and clears it. save and restore
 * also write position markers into the page's saveStack, and restore uses them to add a RestoreOp
 * for every clip made inside the level being closed.
 */
package app.wps.preview;

import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RenderNode;
import android.graphics.fonts.Font;
import android.graphics.text.MeasuredText;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import app.dispatch2.CallbackAdapter;
import graphics.PageListener;
import graphics.PathBuilder;
import pdf.PdfDocument;
import pdf.PdfOp;
import pdf.PdfPage;
import pdfops.ClipPathOp;
import pdfops.ClipRectOp;
import pdfops.FillRectOp;
import pdfops.LineOp;
import pdfops.RestoreOp;
import com.google.android.spw.edit.wp.Strings;
import app.text.BuilderUtil;

/**
 * Each draw and clip override calls super first, so the bitmap always receives the drawing. It
 * then copies the top of matrixStack into tempMatrix and either records the call on the page or
 * logs it together with that matrix.
 */
public final class LayoutCanvas extends Canvas implements PageListener {
   /**
    * Mirrors the Canvas save stack. The constructor seeds it with identity, save, saveLayer and
    * saveLayerAlpha push a copy of the top, and restore pops. The transform overrides edit only
    * the top entry, so the top is always the transform in effect for the next draw.
    */
   public final LinkedList<Matrix> matrixStack = new LinkedList<>();
   public final PdfDocument document;
   /**
    * Scratch matrix shared by every draw and clip call. It is overwritten at the start of each
    * call, and the same instance is handed to the page each time, so its value only holds until
    * the next canvas call.
    */
   public final Matrix tempMatrix = new Matrix();
   /**
    * Non-null only between startPage and endPage; while it is null, the recording methods fall
    * back to logging.
    */
   public PdfPage page;

   /**
    * Canvas(Bitmap) draws into the given bitmap, so the bitmap must be mutable. The identity
    * pushed here is the base level that the first save copies.
    */
   public LayoutCanvas(Bitmap bitmap, PdfDocument document) {
      super(bitmap);
      this.document = document;
      this.matrixStack.push(new Matrix());
   }

   /**
    * Returns the live top entry, not a copy, so the transform overrides can edit it in place. If
    * the stack is empty, an identity matrix is pushed and returned, so callers never get null.
    */
   public final Matrix currentMatrix() {
      Matrix top = this.matrixStack.peek();
      Matrix result = top;
      if (top == null) {
         result = new Matrix();
         this.matrixStack.push(result);
      }

      return result;
   }

   @Override
   public final void startPage(int index, float width, float height) {
      // Any page that is already open is replaced without going to finishPage, so each startPage
      // needs a matching endPage first.
      this.page = new PdfPage(this.document, width, height, index);
      PdfDocument target = this.document;
      // The document's page count goes up when a page starts, not when endPage finishes it.
      ++target.pageCount;
   }

   @Override
   public final boolean clipPath(Path path) {
      // The clip result from super is returned unchanged. Only a PathBuilder can be recorded; a
      // plain Path clips the bitmap but only reaches the log.
      boolean result = super.clipPath(path);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null && path instanceof PathBuilder) {
         current.clipPath((PathBuilder)path, matrix);
      } else {
         CallbackAdapter.logMatrix(matrix, (new StringBuilder("clipPath(")).append(path).append("),m "), "LayoutCanvas");
      }

      return result;
   }

   @Override
   public final boolean clipPath(Path path, Region.Op op) {
      // The op argument is applied to the bitmap by super but is not passed to the page, so every
      // op is recorded as the same clipPath call as the one-argument form.
      boolean result = super.clipPath(path, op);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null && path instanceof PathBuilder) {
         current.clipPath((PathBuilder)path, matrix);
      } else {
         CallbackAdapter.logMatrix(matrix, (new StringBuilder("clipPath(")).append(path).append(", ").append(op).append("),m "), "LayoutCanvas");
      }

      return result;
   }

   @Override
   public final boolean clipRect(float left, float top, float right, float bottom) {
      // The edges go to the page in local coordinates, untransformed, together with the copy of
      // the current matrix.
      boolean result = super.clipRect(left, top, right, bottom);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         current.clipRect(matrix, left, top, right, bottom);
      } else {
         CallbackAdapter.logMatrix(matrix, (new StringBuilder("clipRect(")).append(left).append(", ").append(top).append(", ").append(right).append(", ").append(bottom).append("),m "), "LayoutCanvas");
      }

      return result;
   }

   @Override
   public final boolean clipRect(int left, int top, int right, int bottom) {
      // Takes the same recording path as the float form, with integer edges. Only the log text is
      // built through the Strings and BuilderUtil helpers.
      boolean result = super.clipRect(left, top, right, bottom);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         current.clipRect(matrix, left, top, right, bottom);
      } else {
         StringBuilder builder = Strings.builderOf("clipRect(", left, ", ", top, ", ");
         BuilderUtil.appendPair(builder, right, ", ", bottom, "),m ");
         CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
      }

      return result;
   }

   @Override
   public final boolean clipRect(Rect rect) {
      // The Rect is unpacked into its four edges, so the page sees the same call as clipRect with
      // separate edges.
      boolean result = super.clipRect(rect);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         current.clipRect(matrix, rect.left, rect.top, rect.right, rect.bottom);
      } else {
         CallbackAdapter.logMatrix(matrix, (new StringBuilder("clipRect(")).append(rect).append("),m "), "LayoutCanvas");
      }

      return result;
   }

   @Override
   public final boolean clipRect(RectF rect) {
      // RectF variant of the same unpacking.
      boolean result = super.clipRect(rect);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         current.clipRect(matrix, rect.left, rect.top, rect.right, rect.bottom);
      } else {
         CallbackAdapter.logMatrix(matrix, (new StringBuilder("clipRect(")).append(rect).append("),m "), "LayoutCanvas");
      }

      return result;
   }

   @Override
   public final void concat(Matrix matrix) {
      // preConcat applies the argument before the existing transform, as Canvas.concat does. For
      // example, with translate(10, 0) current, concatenating scale 2 maps (1, 1) to (2, 2) and
      // then to (12, 2).
      super.concat(matrix);
      this.currentMatrix().preConcat(matrix);
   }

   /**
    * Copies values rather than sharing the object, so edits to target, such as the preConcat in
    * drawBitmap with a Matrix, leave the stack untouched.
    */
   public final void copyCurrentMatrix(Matrix target) {
      target.set(this.currentMatrix());
   }

   @Override
   public final void drawARGB(int a, int r, int g, int b) {
      // Only logged; the fill reaches the bitmap but never the page.
      super.drawARGB(a, r, g, b);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawARGB(")).append(a).append(", ");
      BuilderUtil.appendPair(builder, r, ", ", g, ", ");
      Log.d("LayoutCanvas", builder.append(b).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
      // Only the RectF overload of drawArc records on the page; this edge-based form is logged
      // even when a page is open.
      super.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawArc(")).append(left).append(", ").append(top).append(", ").append(right).append(", ").append(bottom).append(", ").append(startAngle).append(", ").append(sweepAngle).append(", ").append(useCenter).append("),m ");
      CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
   }

   @Override
   public final void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
      super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      // The arc becomes a PathBuilder, so the page receives it through its ordinary drawPath.
      if (this.page != null) {
         PathBuilder path = new PathBuilder();
         path.addArc(oval, startAngle, sweepAngle);
         // With useCenter, the path runs from the arc's end to the oval centre and closes back to
         // the arc's start, giving a pie wedge. For an oval from (0, 0) to (100, 100), start 0 and
         // sweep 90, the wedge's tip is at (50, 50).
         if (useCenter) {
            path.lineTo(oval.centerX(), oval.centerY());
            path.close();
         }

         this.page.drawPath(path, paint, matrix);
      } else {
         StringBuilder builder = (new StringBuilder("drawArc(")).append(oval).append(", ").append(startAngle).append(", ").append(sweepAngle).append(", ").append(useCenter).append("),m ");
         CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
      }

   }

   /**
    * Logged only. StringBuilder.append prints the int[] as the array's type and hash, not its
    * pixel values.
    */
   @Override
   public final void drawBitmap(int[] colors, int offset, int stride, float x, float y, int width, int height, boolean hasAlpha, Paint paint) {
      super.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawBitmap(")).append(colors).append(", ");
      BuilderUtil.appendPair(builder, offset, ", ", stride, ", ");
      builder.append(x).append(", ").append(y).append(", ");
      BuilderUtil.appendPair(builder, width, ", ", height, ", ");
      Log.d("LayoutCanvas", builder.append(hasAlpha).append("),m ").append(matrix.toShortString()).toString());
   }

   /**
    * Integer-position form of the same log-only call.
    */
   @Override
   public final void drawBitmap(int[] colors, int offset, int stride, int x, int y, int width, int height, boolean hasAlpha, Paint paint) {
      super.drawBitmap(colors, offset, stride, x, y, width, height, hasAlpha, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawBitmap(")).append(colors).append(", ");
      BuilderUtil.appendPair(builder, offset, ", ", stride, ", ");
      BuilderUtil.appendPair(builder, x, ", ", y, ", ");
      BuilderUtil.appendPair(builder, width, ", ", height, ", ");
      Log.d("LayoutCanvas", builder.append(hasAlpha).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
      super.drawBitmap(bitmap, left, top, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      if (this.page != null) {
         // The page is given the bitmap's full box at its natural size. A 100 by 50 bitmap drawn
         // at (10, 20) gets bounds (10, 20, 110, 70).
         RectF bounds = new RectF(left, top, left + (float)bitmap.getWidth(), top + (float)bitmap.getHeight());
         this.page.drawBitmap(bitmap, bounds, paint, matrix);
      } else {
         Log.d("LayoutCanvas", (new StringBuilder("drawBitmap(")).append(bitmap).append(", ").append(left).append(", ").append(top).append("),m ").append(matrix.toShortString()).toString());
      }

   }

   @Override
   public final void drawBitmap(Bitmap bitmap, Matrix transform, Paint paint) {
      super.drawBitmap(bitmap, transform, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      if (this.page != null) {
         // The bounds start at the origin because the placement comes from the transform.
         // preConcat applies transform first and the canvas matrix second: with transform
         // translate(10, 0) and canvas scale 2, the corner (0, 0) lands at (20, 0).
         RectF bounds = new RectF(0.0F, 0.0F, (float)bitmap.getWidth(), (float)bitmap.getHeight());
         matrix.preConcat(transform);
         this.page.drawBitmap(bitmap, bounds, paint, matrix);
      } else {
         // This log line omits the canvas matrix, unlike the other fallbacks.
         Log.d("LayoutCanvas", "drawBitmap(" + bitmap + "," + transform.toShortString() + ")");
      }

   }

   @Override
   public final void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
      super.drawBitmap(bitmap, src, dst, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      if (this.page != null) {
         // The page always receives the whole bitmap stretched into dst. A src that is set and is
         // not the full bitmap is reported with Log.e but is not applied to the recorded op.
         if (src != null && (src.left != 0 || src.top != 0 || src.right != bitmap.getWidth() || src.bottom != bitmap.getHeight())) {
            Log.e("LayoutCanvas", (new StringBuilder("drawBitmap src error 1: ")).append(src).append(" != ").append(bitmap.getWidth()).append("x").append(bitmap.getHeight()).toString());
         }

         this.page.drawBitmap(bitmap, dst, paint, matrix);
      } else {
         Log.d("LayoutCanvas", (new StringBuilder("drawBitmap(")).append(bitmap).append(", ").append(src).append(", ").append(dst).append("),m ").append(matrix.toShortString()).toString());
      }

   }

   @Override
   public final void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
      super.drawBitmap(bitmap, src, dst, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      if (this.page != null) {
         // The integer dst is widened to a RectF for the page. The same full-bitmap rule for src
         // follows.
         RectF bounds = new RectF((float)dst.left, (float)dst.top, (float)dst.right, (float)dst.bottom);
         if (src != null && (src.left != 0 || src.top != 0 || src.right != bitmap.getWidth() || src.bottom != bitmap.getHeight())) {
            Log.e("LayoutCanvas", (new StringBuilder("drawBitmap src error 2: ")).append(src).append(" != ").append(bitmap.getWidth()).append("x").append(bitmap.getHeight()).toString());
         }

         this.page.drawBitmap(bitmap, bounds, paint, matrix);
      } else {
         Log.d("LayoutCanvas", (new StringBuilder("drawBitmap(")).append(bitmap).append(", ").append(src).append(", ").append(dst).append("),m ").append(matrix.toShortString()).toString());
      }

   }

   @Override
   public final void drawBitmapMesh(Bitmap bitmap, int meshWidth, int meshHeight, float[] verts, int vertOffset, int[] colors, int colorOffset, Paint paint) {
      // Mesh warps are only logged.
      super.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, vertOffset, colors, colorOffset, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawBitmapMesh(")).append(bitmap).append(", ");
      BuilderUtil.appendPair(builder, meshWidth, ", ", meshHeight, ", ");
      CallbackAdapter.logMatrix(matrix, builder.append(verts).append(", ").append(vertOffset).append(", ").append(colors).append(", ").append(colorOffset).append("),m "), "LayoutCanvas");
   }

   @Override
   public final void drawCircle(float cx, float cy, float radius, Paint paint) {
      // Circles reach the bitmap but are only logged, even with a page open.
      super.drawCircle(cx, cy, radius, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawCircle(")).append(cx).append(", ").append(cy).append(", ").append(radius).append("),m ");
      CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
   }

   @Override
   public final void drawColor(int color) {
      // Only this int overload of drawColor records; the mode and long-color overloads below are
      // log-only.
      super.drawColor(color);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         // Any exception while building the op is logged under the PDFPage tag, and the call still
         // returns normally.
         try {
            ArrayList<PdfOp> ops = current.ops;
            Matrix identity = new Matrix();
            float width = current.width;
            float height = current.height;
            // The fill covers the whole page from (0, 0) to its width and height with a fresh
            // identity matrix, so neither the current transform copied above nor the page size in
            // canvas units is transformed. The remaining arguments are passed through as given.
            ops.add(new FillRectOp(0.0F, 0.0F, width, height, 2, 0.0F, color, identity));
         } catch (Exception e) {
            Log.e("PDFPage", "drawColor: " + e.getMessage(), e);
         }
      } else {
         CallbackAdapter.logMatrix(matrix, com.google.android.spw.edit.wp.Strings.builder(color, "drawColor(", "),m "), "LayoutCanvas");
      }

   }

   @Override
   public final void drawColor(int color, PorterDuff.Mode mode) {
      // Log-only. The blend mode affects only the bitmap.
      super.drawColor(color, mode);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawColor(")).append(color).append(", ").append(mode).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawColor(long color) {
      // The long color forms log under "drawColorL" and are not recorded.
      super.drawColor(color);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawColorL(")).append(color).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawColor(long color, BlendMode mode) {
      // Log-only, like the other long-color form.
      super.drawColor(color, mode);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawColorL(")).append(color).append(", ").append(mode).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawColor(int color, BlendMode mode) {
      // Log-only int-color form with a BlendMode.
      super.drawColor(color, mode);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawColor(")).append(color).append(", ").append(mode).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawDoubleRoundRect(RectF outer, float outerRx, float outerRy, RectF inner, float innerRx, float innerRy, Paint paint) {
      // Log-only. Rounded rectangles with holes are not recorded.
      super.drawDoubleRoundRect(outer, outerRx, outerRy, inner, innerRx, innerRy, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawDoubleRoundRect(")).append(outer).append(", ").append(outerRx).append(", ").append(outerRy).append(", ").append(inner).append(", ").append(innerRx).append(", ").append(innerRy).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawDoubleRoundRect(RectF outer, float[] outerRadii, RectF inner, float[] innerRadii, Paint paint) {
      // The radii arrays print as array identities in this log line.
      super.drawDoubleRoundRect(outer, outerRadii, inner, innerRadii, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawDoubleRoundRect(")).append(outer).append(", ").append(outerRadii).append(", ").append(inner).append(", ").append(innerRadii).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawGlyphs(int[] glyphIds, int glyphIdOffset, float[] positions, int positionOffset, int glyphCount, Font font, Paint paint) {
      // Glyph runs are log-only. Text reaches the page only through the drawText overloads.
      super.drawGlyphs(glyphIds, glyphIdOffset, positions, positionOffset, glyphCount, font, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawGlyphs(")).append(glyphIds).append(", ").append(glyphIdOffset).append(", ").append(positions).append(", ");
      BuilderUtil.appendPair(builder, positionOffset, ", ", glyphCount, ", ");
      Log.d("LayoutCanvas", builder.append(font).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
      // Single lines are recorded directly as a LineOp, without going through a PdfPage method.
      super.drawLine(startX, startY, stopX, stopY, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         try {
            // Only stroke width and ARGB color are read from the paint; other Paint settings are
            // not part of the LineOp.
            float strokeWidth = paint.getStrokeWidth();
            int color = paint.getColor();
            current.ops.add(new LineOp(startX, startY, stopX, stopY, strokeWidth, color, matrix));
         } catch (Exception e) {
            Log.e("PDFPage", "drawLine: " + e.getMessage(), e);
         }
      } else {
         StringBuilder builder = (new StringBuilder("drawLine(")).append(startX).append(", ").append(startY).append(", ").append(stopX).append(", ").append(stopY).append("),m ");
         CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
      }

   }

   @Override
   public final void drawLines(float[] points, int offset, int count, Paint paint) {
      // Multi-segment lines are only logged, unlike drawLine.
      super.drawLines(points, offset, count, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawLines(")).append(points).append(", ");
      BuilderUtil.appendPair(builder, offset, ", ", count, "),m ");
      CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
   }

   @Override
   public final void drawLines(float[] points, Paint paint) {
      // Whole-array form, also log-only.
      super.drawLines(points, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      CallbackAdapter.logMatrix(matrix, (new StringBuilder("drawLines(")).append(points).append("),m "), "LayoutCanvas");
   }

   @Override
   public final void drawOval(float left, float top, float right, float bottom, Paint paint) {
      // Ovals are log-only in both overloads.
      super.drawOval(left, top, right, bottom, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawOval(")).append(left).append(", ").append(top).append(", ").append(right).append(", ").append(bottom).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawOval(RectF oval, Paint paint) {
      // The RectF oval form is also only logged.
      super.drawOval(oval, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawOval(")).append(oval).append("),m ");
      CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
   }

   @Override
   public final void drawPaint(Paint paint) {
      // A paint fill of the whole clip is only logged. drawColor with an int is the recorded way
      // to fill a page.
      super.drawPaint(paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      CallbackAdapter.logMatrix(matrix, (new StringBuilder("drawPaint(")).append(paint).append("),m "), "LayoutCanvas");
   }

   @Override
   public final void drawPatch(NinePatch patch, Rect dst, Paint paint) {
      // Nine-patch drawing is log-only.
      super.drawPatch(patch, dst, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawPatch(")).append(patch).append(", ").append(dst).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawPatch(NinePatch patch, RectF dst, Paint paint) {
      // The RectF destination form of nine-patch drawing is also log-only.
      super.drawPatch(patch, dst, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawPatch(")).append(patch).append(", ").append(dst).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawPath(Path path, Paint paint) {
      // As with clipPath, only a PathBuilder can be handed to the page; other Path objects are
      // logged.
      super.drawPath(path, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null && path instanceof PathBuilder) {
         current.drawPath((PathBuilder)path, paint, matrix);
      } else {
         CallbackAdapter.logMatrix(matrix, (new StringBuilder("drawPath(")).append(path).append("),m "), "LayoutCanvas");
      }

   }

   @Override
   public final void drawPicture(Picture picture) {
      // Pictures are log-only in all three overloads.
      super.drawPicture(picture);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      CallbackAdapter.logMatrix(matrix, (new StringBuilder("drawPicture(")).append(picture).append("),m "), "LayoutCanvas");
   }

   @Override
   public final void drawPicture(Picture picture, Rect dst) {
      // Log-only form with a Rect destination.
      super.drawPicture(picture, dst);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawPicture(")).append(picture).append(", ").append(dst).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawPicture(Picture picture, RectF dst) {
      // Log-only form with a RectF destination.
      super.drawPicture(picture, dst);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawPicture(")).append(picture).append(", ").append(dst).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawPoint(float x, float y, Paint paint) {
      // Single points are log-only.
      super.drawPoint(x, y, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawPoint(")).append(x).append(", ").append(y).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawPoints(float[] points, int offset, int count, Paint paint) {
      // Point arrays are log-only as well.
      super.drawPoints(points, offset, count, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawPoints(")).append(points).append(", ");
      BuilderUtil.appendPair(builder, offset, ", ", count, "),m ");
      CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
   }

   @Override
   public final void drawPoints(float[] points, Paint paint) {
      // Whole-array form of drawPoints, also log-only.
      super.drawPoints(points, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      CallbackAdapter.logMatrix(matrix, (new StringBuilder("drawPoints(")).append(points).append("),m "), "LayoutCanvas");
   }

   @Override
   public final void drawPosText(char[] text, int index, int count, float[] pos, Paint paint) {
      // The (Object) cast makes StringBuilder print the array identity, because append(char[])
      // would have printed the characters.
      super.drawPosText(text, index, count, pos, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawPosText(")).append((Object)text).append(", ");
      BuilderUtil.appendPair(builder, index, ", ", count, ", ");
      Log.d("LayoutCanvas", builder.append(pos).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawPosText(String text, float[] pos, Paint paint) {
      // Positioned text is log-only, so it never appears in the page's text.
      super.drawPosText(text, pos, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawPosText(")).append(text).append(", ").append(pos).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawRGB(int r, int g, int b) {
      // Log-only.
      super.drawRGB(r, g, b);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawRGB(")).append(r).append(", ");
      BuilderUtil.appendPair(builder, g, ", ", b, "),m ");
      CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
   }

   @Override
   public final void drawRect(float left, float top, float right, float bottom, Paint paint) {
      // The whole Paint goes to the page, so whether the rectangle is filled or stroked is decided
      // there.
      super.drawRect(left, top, right, bottom, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         current.drawRect(left, top, right, bottom, paint, matrix);
      } else {
         StringBuilder builder = (new StringBuilder("drawRect(")).append(left).append(", ").append(top).append(", ").append(right).append(", ").append(bottom).append("),m ");
         CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
      }

   }

   @Override
   public final void drawRect(Rect rect, Paint paint) {
      super.drawRect(rect, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         // Integer edges are cast to float for the same page call as the float form.
         current.drawRect((float)rect.left, (float)rect.top, (float)rect.right, (float)rect.bottom, paint, matrix);
      } else {
         StringBuilder builder = (new StringBuilder("drawRect(")).append(rect).append("),m ");
         CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
      }

   }

   @Override
   public final void drawRect(RectF rect, Paint paint) {
      super.drawRect(rect, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         // RectF variant: the edges are passed straight through.
         current.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint, matrix);
      } else {
         StringBuilder builder = (new StringBuilder("drawRect(")).append(rect).append("),m ");
         CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
      }

   }

   @Override
   public final void drawRenderNode(RenderNode renderNode) {
      // Render nodes are log-only.
      super.drawRenderNode(renderNode);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      CallbackAdapter.logMatrix(matrix, (new StringBuilder("drawRenderNode(")).append(renderNode).append("),m "), "LayoutCanvas");
   }

   @Override
   public final void drawRoundRect(float left, float top, float right, float bottom, float rx, float ry, Paint paint) {
      // Rounded rectangles are log-only in both overloads, so their corners are not recorded.
      super.drawRoundRect(left, top, right, bottom, rx, ry, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawRoundRect(")).append(left).append(", ").append(top).append(", ").append(right).append(", ").append(bottom).append(", ").append(rx).append(", ").append(ry).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
      // RectF form of the same log-only call.
      super.drawRoundRect(rect, rx, ry, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      CallbackAdapter.logMatrix(matrix, (new StringBuilder("drawRoundRect(")).append(rect).append(", ").append(rx).append(", ").append(ry).append("),m "), "LayoutCanvas");
   }

   @Override
   public final void drawText(String text, float x, float y, Paint paint) {
      // The full string goes to the page at the baseline point (x, y) with the current matrix.
      super.drawText(text, x, y, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      PdfPage current = this.page;
      if (current != null) {
         current.drawText(text, x, y, paint, matrix);
      } else {
         Log.d("LayoutCanvas", (new StringBuilder("drawText(")).append(text).append(", ").append(x).append(", ").append(y).append("),m ").append(matrix.toShortString()).toString());
      }

   }

   @Override
   public final void drawText(String text, int start, int end, float x, float y, Paint paint) {
      // Cut before the page check, so the recorded and logged text is only the drawn range. start
      // 2 and end 5 on "abcdefg" give "cde".
      super.drawText(text, start, end, x, y, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      text = text.substring(start, end);
      PdfPage current = this.page;
      if (current != null) {
         current.drawText(text, x, y, paint, matrix);
      } else {
         Log.d("LayoutCanvas", (new StringBuilder("drawText(")).append(text).append(", ").append(x).append(", ").append(y).append("),m ").append(matrix.toShortString()).toString());
      }

   }

   @Override
   public final void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
      super.drawText(text, start, end, x, y, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      // toString flattens the sequence before cutting, so any spans or styling are not passed to
      // the page.
      String part = text.toString().substring(start, end);
      PdfPage current = this.page;
      if (current != null) {
         current.drawText(part, x, y, paint, matrix);
      } else {
         Log.d("LayoutCanvas", (new StringBuilder("drawText(Char ")).append(part).append(", ").append(x).append(", ").append(y).append("),m ").append(matrix.toShortString()).toString());
      }

   }

   @Override
   public final void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
      super.drawText(text, index, count, x, y, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      // index and count select the drawn characters. Index 1 and count 3 on "hello" give "ell".
      String part = new String(text, index, count);
      PdfPage current = this.page;
      if (current != null) {
         current.drawText(part, x, y, paint, matrix);
      } else {
         Log.d("LayoutCanvas", (new StringBuilder("drawText(")).append(part).append(", ").append(x).append(", ").append(y).append("),m ").append(matrix.toShortString()).toString());
      }

   }

   @Override
   public final void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
      // Text on a path is log-only in both overloads.
      super.drawTextOnPath(text, path, hOffset, vOffset, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      Log.d("LayoutCanvas", (new StringBuilder("drawTextOnPath(")).append(text).append(", ").append(path).append(", ").append(hOffset).append(", ").append(vOffset).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawTextOnPath(char[] text, int index, int count, Path path, float hOffset, float vOffset, Paint paint) {
      // The (Object) cast prints the char array's identity rather than its characters.
      super.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawTextOnPath(")).append((Object)text).append(", ");
      BuilderUtil.appendPair(builder, index, ", ", count, ", ");
      Log.d("LayoutCanvas", builder.append(path).append(", ").append(hOffset).append(", ").append(vOffset).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawTextRun(MeasuredText text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
      // Text runs are log-only in all three overloads.
      super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawTextRun(")).append(text).append(", ");
      BuilderUtil.appendPair(builder, start, ", ", end, ", ");
      BuilderUtil.appendPair(builder, contextStart, ", ", contextEnd, ", ");
      Log.d("LayoutCanvas", builder.append(x).append(", ").append(y).append(", ").append(isRtl).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
      // The CharSequence is appended through its toString.
      super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawTextRun(")).append((Object)text).append(", ");
      BuilderUtil.appendPair(builder, start, ", ", end, ", ");
      BuilderUtil.appendPair(builder, contextStart, ", ", contextEnd, ", ");
      Log.d("LayoutCanvas", builder.append(x).append(", ").append(y).append(", ").append(isRtl).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
      // char[] run form; the cast prints the array identity.
      super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawTextRun(")).append((Object)text).append(", ");
      BuilderUtil.appendPair(builder, index, ", ", count, ", ");
      BuilderUtil.appendPair(builder, contextIndex, ", ", contextCount, ", ");
      Log.d("LayoutCanvas", builder.append(x).append(", ").append(y).append(", ").append(isRtl).append("),m ").append(matrix.toShortString()).toString());
   }

   @Override
   public final void drawVertices(VertexMode mode, int vertexCount, float[] verts, int vertOffset, float[] texs, int texOffset, int[] colors, int colorOffset, short[] indices, int indexOffset, int indexCount, Paint paint) {
      // Vertex meshes are log-only.
      super.drawVertices(mode, vertexCount, verts, vertOffset, texs, texOffset, colors, colorOffset, indices, indexOffset, indexCount, paint);
      Matrix matrix = this.tempMatrix;
      this.copyCurrentMatrix(matrix);
      StringBuilder builder = (new StringBuilder("drawVertices(")).append(mode).append(", ").append(vertexCount).append(", ").append(verts).append(", ").append(vertOffset).append(", ").append(texs).append(", ").append(texOffset).append(", ").append(colors).append(", ").append(colorOffset).append(", ").append(indices).append(", ");
      BuilderUtil.appendPair(builder, indexOffset, ", ", indexCount, "),m ");
      CallbackAdapter.logMatrix(matrix, builder, "LayoutCanvas");
   }

   @Override
   public final void endPage() {
      // With no open page this does nothing, so a second endPage call has no effect.
      PdfPage current = this.page;
      if (current != null) {
         this.document.finishPage(current, true);
         // Clearing the page makes later draws log-only until the next startPage.
         this.page = null;
      }
   }

   @Override
   public final void restore() {
      // Popping after super keeps matrixStack one entry per Canvas save level, so the parent
      // level's matrix becomes current again.
      super.restore();
      this.matrixStack.pop();
      PdfPage current = this.page;
      if (current != null) {
         LinkedList<Integer> saveStack = current.saveStack;
         ArrayList<PdfOp> ops = current.ops;
         // Saves are stored as op index + 1, restores as -(op index + 1). Walk back to the
         // matching save and add a restore op for each clip of this level, skipping nested levels.
         saveStack.add(-ops.size() - 1);
         // Walks from the newest entry back. The first value is the restore marker just added, and
         // it opens the range that ends at the current op count.
         Iterator<Integer> iterator = saveStack.descendingIterator();
         int depth = 0;
         int end = -1;

         while(iterator.hasNext()) {
            // Negative values step into a level and positive ones step out, so depth counts how
            // many restore markers are still unmatched.
            int value = iterator.next();
            if (value < 0) {
               depth++;
            } else {
               depth--;
            }

            // Recovers the op index from either encoding: -5 and 5 both give 4.
            int index = Math.abs(value) - 1;
            // At depth 1 the entry marks where a stretch of this level's ops ends, either the new
            // marker or a nested level's save.
            if (depth == 1) {
               end = index;
               continue;
            }

            // depth 0 is the matching save; depth 2 is a nested restore, after which its ops up to
            // end belong to this level. end at or below 0 means no pending range (reset to -1) or
            // an empty one.
            if (depth != 0 && depth != 2 || end <= 0) {
               continue;
            }

            // end is fixed before the loop, so RestoreOps appended here are not rescanned.
            // RestoreOps from inner restores fall inside the range but are not clips. For example,
            // a save at 2 ops, a clipRect at index 2, a drawRect at 3 and then restore scans 2 to
            // 3 and appends one RestoreOp.
            for (; index < end; index++) {
               PdfOp op = ops.get(index);
               if (op instanceof ClipPathOp || op instanceof ClipRectOp) {
                  ops.add(new RestoreOp());
               }
            }

            // Reaching the matching save ends the scan. If the history holds no matching save, the
            // loop runs out without returning.
            if (depth == 0) {
               return;
            }

            // Entries going back from here lie inside the nested level and are skipped until its
            // save brings depth back to 1.
            end = -1;
         }
      } else {
         // Without a page, the remaining save count is logged after the restore.
         Log.d("LayoutCanvas", (new StringBuilder("=> ")).append(this.getSaveCount()).toString());
      }

   }

   @Override
   public final void restoreToCount(int saveCount) {
      // Unwinds one level at a time through the overriding restore, so matrixStack and saveStack
      // stay in step. With getSaveCount 4, restoreToCount(2) calls restore twice.
      while (saveCount >= 1 && this.getSaveCount() > saveCount) {
         this.restore();
      }
      // After the loop the save count already equals saveCount whenever saveCount is at least 1.
      super.restoreToCount(saveCount);
      Log.d("LayoutCanvas", (new StringBuilder("restoreToCount(")).append(saveCount).append(")").toString());
   }

   @Override
   public final void rotate(float degrees) {
      // preRotate applies the rotation before the existing transform, as Canvas.rotate does.
      super.rotate(degrees);
      this.currentMatrix().preRotate(degrees);
   }

   @Override
   public final int save() {
      int saveCount = super.save();
      // A copy is pushed so later transforms edit the new level and leave the saved matrix for
      // restore to expose again.
      Matrix copy = new Matrix(this.currentMatrix());
      this.matrixStack.push(copy);
      PdfPage current = this.page;
      if (current != null) {
         // Stored as op count plus one, so the value is never zero and its sign can tell a save
         // from restore's negative marker even at op 0.
         current.saveStack.add(current.ops.size() + 1);
      } else {
         com.google.android.spw.fc.hssf.formula.IntLogWriter.logIntMessage(saveCount, "<= ", "LayoutCanvas");
      }

      return saveCount;
   }

   @Override
   public final int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
      // A layer counts as a level so that restore pops and scans it correctly. The layer's bounds
      // and paint are not recorded on the page.
      int saveCount = super.saveLayer(left, top, right, bottom, paint, saveFlags);
      this.pushLayerLevel();
      return saveCount;
   }

   @Override
   public final int saveLayerAlpha(float left, float top, float right, float bottom, int alpha, int saveFlags) {
      // The alpha only affects the bitmap; the page gets the same level bookkeeping as save.
      int saveCount = super.saveLayerAlpha(left, top, right, bottom, alpha, saveFlags);
      this.pushLayerLevel();
      return saveCount;
   }

   /**
    * Same bookkeeping as save for a layer level, so restore pops and scans the right entries.
    */
   private void pushLayerLevel() {
      this.matrixStack.push(new Matrix(this.currentMatrix()));
      PdfPage current = this.page;
      if (current != null) {
         // Unlike save, nothing is logged when no page is open.
         current.saveStack.add(current.ops.size() + 1);
      }
   }

   @Override
   public final void scale(float sx, float sy) {
      // preScale matches Canvas.scale, so scale(2, 2) after translate(10, 0) maps (1, 1) to (12,
      // 2).
      super.scale(sx, sy);
      this.currentMatrix().preScale(sx, sy);
   }

   @Override
   public final void setMatrix(Matrix matrix) {
      super.setMatrix(matrix);
      // set copies the values into the top entry, so later changes to the caller's matrix do not
      // affect the stack.
      this.currentMatrix().set(matrix);
   }

   @Override
   public final void skew(float sx, float sy) {
      super.skew(sx, sy);
      // preSkew matches Canvas.skew, acting before the existing transform.
      this.currentMatrix().preSkew(sx, sy);
   }

   @Override
   public final void translate(float dx, float dy) {
      super.translate(dx, dy);
      // preTranslate offsets in local coordinates. After scale 2, translate(5, 0) moves drawing by
      // 10 device units.
      this.currentMatrix().preTranslate(dx, dy);
   }
}
