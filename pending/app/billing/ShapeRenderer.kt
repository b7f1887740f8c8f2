/*
 * Draws a page's shapes onto a Canvas and, in other instances, relays billing restore results and
 * builds a ProductProvider. For drawing, draw walks the page's shapes, and drawShape maps each
 * shape's bounds into screen pixels in the shared bounds Rect. It skips top-level shapes that fall
 * outside the clip and recurses through groups and containers, with one canvas save/restore per
 * shape. The listener methods act only while the BillingHelper in source has restoring set; they
 * clear it and answer once through the callback held in bounds or clip.
 */
package app.billing

import android.graphics.Canvas
import android.graphics.Rect
import appcontext.ContextHolder
import com.android.billingclient.api.Purchase
import com.google.android.spw.java.awt.Rectangle
import com.google.android.spw.system.ReaderControl
import document.AttributeUtil
import document.DocumentModel
import iap.serverlog.CodedException
import app.iap.ResultCallback
import inject.ProviderSource
import listeners.Callback
import logging.Logger2
import modules.ContextModule
import page.RenderState
import pathrender.PathRenderer
import app.dispatch.PictureKit
import product.ProductApi
import office.layout.ProductProvider
import product.ProductRepository
import purchase.PurchaseListener
import render.DefaultOptions
import render.ShapeRendererUtil
import shapes.ContainerShape
import shapes.GroupShape
import shapes.ImageShape
import shapes.PathShape
import shapes.Shape
import shapes.SymbolShape
import shapes.TextShape
import textlayout.ShapeDrawer
import units.Constants

/**
 * Draws shapes and also serves as restore listener and provider; [source], [bounds] and [clip]
 * hold the objects of whichever role an instance plays.
 */
class ShapeRenderer(
    @JvmField var source: Any?,
    @JvmField var bounds: Any?,
    @JvmField var clip: Any?
) : PurchaseListener, ProviderSource {

    fun draw(canvas: Canvas) {
        // getClipBounds returns a separate Rect, and its left and top are then replaced by the
        // view offsets. Shapes are therefore tested against a box that starts at the scroll
        // position.
        val clipBounds = canvas.clipBounds
        val state = source as RenderState
        clipBounds.left = state.xOffset.value
        clipBounds.top = state.yOffset.value
        val shapeCount = state.page.shapeCount
        val control = (source as RenderState).view.control
        // Shapes are drawn in page order with no parent, and view.stopped is checked before each
        // one, so a stop request ends the pass between shapes.
        for (index in 0 until shapeCount) {
            val model = source as RenderState
            if (model.view.stopped) break
            drawShape(canvas, clipBounds, control, null, model.page.getShape(index))
        }
    }

    companion object {
        /**
         * Rotates the canvas around the centre of [bounds] by the shape's rotation,
         * adding 180° when the shape is flipped vertically.
         */
        fun rotateCanvas(canvas: Canvas, shape: Shape, bounds: Rect) {
            var rotation = shape.rotation
            if (shape.flipVertical) rotation += 180f
            // Example: rotation 30 on a vertically flipped shape turns the canvas by 210; rotation
            // -180 with a flip sums to 0 and skips the call.
            if (rotation != 0f) {
                canvas.rotate(rotation, bounds.centerX().toFloat(), bounds.centerY().toFloat())
            }
        }
    }

    /**
     * Every path through here pairs the save with a restore, so rotation, flips and the container
     * translation stay local to this shape and its children. The bounds and clip Rects are shared
     * fields, so their values hold only until the next drawShape call, including the recursive
     * calls for children.
     */
    fun drawShape(
        canvas: Canvas,
        clipBounds: Rect,
        control: ReaderControl,
        parent: Shape?,
        shape: Shape
    ) {
        canvas.save()
        var shapeRect = shape.bounds
        if (shapeRect == null && shape.type == 5.toShort()) {
            // Shapes without bounds of this type fill the screen in landscape orientation
            val metrics = (source as RenderState).view.control.getFrame().getContext().resources.displayMetrics
            // Example: a 1080×2340 display gives Rectangle(0, 0, 2340, 1080). setBounds stores it
            // on the shape, so later draws skip this step.
            val max = Math.max(metrics.widthPixels, metrics.heightPixels)
            val min = Math.min(metrics.widthPixels, metrics.heightPixels)
            shapeRect = Rectangle(0, 0, Math.round(max.toFloat()), Math.round(min.toFloat()))
            shape.setBounds(shapeRect)
        }
        val state = source as RenderState
        val renderScale = state.zoom
        val rect = bounds as Rect
        if (parent is ContainerShape) {
            // Children of a container are placed relative to it; the canvas is already translated
            rect.left = Math.round(shapeRect.x * renderScale)
            rect.right = Math.round((shapeRect.x + shapeRect.width) * renderScale)
            rect.top = Math.round(shapeRect.y * renderScale)
            rect.bottom = Math.round((shapeRect.y + shapeRect.height) * renderScale)
        } else {
            val newLeft = state.xOffset.value
            val newTop = state.yOffset.value
            val rightOffset = state.originX
            val bottomOffset = state.originY
            // Page coordinates are shifted by the origin, scaled by zoom, then moved by the view
            // offset: x 100, originX 40, zoom 2 and xOffset 30 give left 150. Children of groups
            // also take this path, so they are placed absolutely.
            rect.left = Math.round((shapeRect.x - rightOffset) * renderScale) + newLeft
            rect.right = Math.round((shapeRect.x + shapeRect.width - rightOffset) * renderScale) + newLeft
            rect.top = Math.round((shapeRect.y - bottomOffset) * renderScale) + newTop
            rect.bottom = Math.round((shapeRect.y + shapeRect.height - bottomOffset) * renderScale) + newTop
        }
        val visibleRect = clip as Rect
        visibleRect.set(rect.left, rect.top, rect.right, rect.bottom)
        // Rect.intersect returns false and leaves the Rect unchanged when there is no overlap.
        // Only top-level shapes are skipped this way, so children of groups and containers are
        // drawn even when off screen.
        if (!visibleRect.intersect(clipBounds) && parent == null) {
            canvas.restore()
            return
        }
        if (shape is GroupShape) {
            if (shape.flipVertical) {
                // These three steps mirror the canvas inside rect: a point at y maps to top +
                // bottom − y, so top and bottom swap while x is kept. The horizontal branch does
                // the same with left and right, and both apply when both flags are set.
                canvas.translate(rect.left.toFloat(), rect.bottom.toFloat())
                canvas.scale(1f, -1f)
                canvas.translate(-rect.left.toFloat(), -rect.top.toFloat())
            }
            if (shape.flipHorizontal) {
                canvas.translate(rect.right.toFloat(), rect.top.toFloat())
                canvas.scale(-1f, 1f)
                canvas.translate(-rect.left.toFloat(), -rect.top.toFloat())
            }
            // Children are drawn with the group as parent, so they use absolute placement and are
            // never culled. Nothing is drawn for any child while the group is hidden.
            for (item in shape.getShapes()) {
                if (!shape.isHidden) {
                    drawShape(canvas, clipBounds, control, shape, item)
                }
            }
        } else {
            // Types not listed here draw nothing but still pass through the save and restore.
            when (shape.type.toInt()) {
                0 -> {
                    val symbol = shape as SymbolShape
                    // After rotation the frame is drawn, then the picture at pictureIndex, if the
                    // picture manager has one, is drawn into the same rect with the symbol's
                    // effect and flags.
                    rotateCanvas(canvas, symbol, rect)
                    ShapeRendererUtil.drawFrame(canvas, control, (source as RenderState).pageNumber(), symbol, rect, (source as RenderState).zoom)
                    val pic = control.getServices().getPictureManager().getPicture(symbol.pictureIndex)
                    if (pic != null) {
                        pic.effect = symbol.effect
                        val kit = PictureKit.instance
                        val viewControl = (source as RenderState).view.control
                        val pageNumber = (source as RenderState).pageNumber()
                        kit.drawPicture(canvas, viewControl, pageNumber, pic, rect.left, rect.top, (source as RenderState).zoom, rect.width(), rect.height(), symbol.pictureFlags)
                    }
                }
                1 -> {
                    val textShape = shape as TextShape
                    val doc = textShape.document
                    // An empty document range draws nothing, not even the rotation.
                    if (doc.end - doc.start != 0L) {
                        rotateCanvas(canvas, textShape, rect)
                        // The drawer is built once. The section's page size is set from the frame
                        // scaled by Constants.pageScale, layout runs, and the drawer is cached on
                        // the shape, so later draws reuse that layout.
                        var drawer = textShape.renderer
                        if (drawer == null) {
                            val model = DocumentModel()
                            model.document = doc
                            val section = doc.section
                            AttributeUtil.setPageWidth(section, Math.round(textShape.frame.width * Constants.pageScale).toInt())
                            AttributeUtil.setPageHeight(section, Math.round(textShape.frame.height * Constants.pageScale).toInt())
                            drawer = ShapeDrawer((source as RenderState).view.editor, model)
                            drawer.tag = textShape.tag
                            drawer.layout()
                            textShape.renderer = drawer
                        }
                        drawer.draw(canvas, rect.left, rect.top, (source as RenderState).zoom)
                    }
                }
                2, 4 -> {
                    // Path shapes get no rotation call here; PathRenderer receives the rect and
                    // zoom.
                    PathRenderer.draw(canvas, control, (source as RenderState).pageNumber(), shape as PathShape, rect, (source as RenderState).zoom)
                }
                5 -> {
                    val image = shape as ImageShape
                    // An image without a layer draws nothing. Otherwise the layer's zoom is
                    // updated on every draw, and it is drawn with newly created default options.
                    if (image.layer != null) {
                        rotateCanvas(canvas, shape, rect)
                        image.layer.setZoom((source as RenderState).zoom)
                        val layer = image.layer
                        layer.draw(canvas, control, rect.left, rect.top, rect.width(), rect.height(), DefaultOptions.instance.create())
                    }
                }
                8 -> {
                    val container = shape as ContainerShape
                    // The frame uses the absolute rect; then the canvas moves to rect's corner so
                    // the children's container-relative rects land inside it. The final restore
                    // undoes the move.
                    ShapeRendererUtil.drawFrame(canvas, control, (source as RenderState).pageNumber(), container, rect, (source as RenderState).zoom)
                    canvas.translate(rect.left.toFloat(), rect.top.toFloat())
                    val shapes2 = container.getChildren()
                    for (i in shapes2.indices) {
                        drawShape(canvas, clipBounds, control, container, shapes2[i])
                    }
                }
            }
        }

        canvas.restore()
    }

    override fun onPurchaseFailed(errorMsg: String?) {
        val billingHelper = source as BillingHelper
        // This runs only while a restore is in progress. The first callback clears restoring, so
        // any later callback of these three kinds returns at once.
        if (!billingHelper.restoring) return
        billingHelper.restoring = false
        Logger2.log("iap restore onPurchaseFailed: $errorMsg")
        val callback = bounds as ResultCallback
        when {
            // Matching is by case-sensitive substring: "1 # User canceled" gives 3033 and "7 #
            // Item already owned" gives 3034. Anything else, null included, gives 3032, with an
            // empty message for null.
            errorMsg?.let { it.contains("1 # User canceled", false) } == true -> {
                callback.invoke(
                    CodedException(
                        3033,
                        RuntimeException(errorMsg)
                    )
                )
            }

            errorMsg?.let { it.contains("7 # Item already owned", false) } == true -> {
                callback.invoke(
                    CodedException(
                        3034,
                        RuntimeException(errorMsg)
                    )
                )
            }

            else -> {
                callback.invoke(
                    CodedException(
                        3032,
                        RuntimeException(errorMsg ?: "")
                    )
                )
            }
        }
    }

    /**
     * A successful restore hands the purchase list, which may be null, to the Callback in clip
     * rather than to the ResultCallback in bounds.
     */
    override fun onPurchasesUpdated(purchases: List<Purchase>?) {
        val billingHelper1 = source as BillingHelper
        if (!billingHelper1.restoring) return
        billingHelper1.restoring = false
        (clip as Callback).invoke(purchases)
    }

    override fun onInitFailed(errorCode: String?) {
        val billingHelper1 = source as BillingHelper
        if (!billingHelper1.restoring) return
        billingHelper1.restoring = false
        Logger2.log("iap restore initFailed: $errorCode")
        // Init failure maps to 3031, with an empty message when errorCode is null.
        val codedException = CodedException(
            3031,
            RuntimeException(errorCode ?: "")
        )
        (bounds as ResultCallback).invoke(codedException)
    }

    /**
     * In the provider role, source yields the API service, bounds yields the repository and clip
     * supplies the context. Each call builds a new ProductProvider from them.
     */
    override fun get(): Any {
        val apiService = (source as ProviderSource).get()
        val repository = (bounds as ProviderSource).get() as ProductRepository
        val context = ((clip as ContextModule).contextHolder as ContextHolder).context
        return ProductProvider(apiService as ProductApi, repository, context)
    }

    /**
     * All three fields start null, so they must be assigned before any method runs, because every
     * method casts them to non-null types.
     */
    constructor() : this(null, null, null)
}
