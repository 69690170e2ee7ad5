/*
 * The crop screen's image view: draws the bitmap fitted and centred, shades it outside the crop
 * frame, and lets the user drag the frame (touch inside it) or resize it by a corner (touch near
 * one; the opposite corner stays put). The frame keeps the aspect given to setImage and stays on
 * the image. The crop is held normalized to the bitmap (0..1 of its width and height).
 */
package com.sytaren.printstudio.Activities.Cropping

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.sytaren.printstudio.R

class CropImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Only onDraw reads it, to add an outline; the crop itself stays a rectangle of the set aspect
     * whatever the type.
     */
    var cropType = CropImage.CropType.Rectangular

    private var bitmap: Bitmap? = null
    /**
     * Normalized to the bitmap, not the view, so it stays correct when the view is resized; it is
     * null exactly when bitmap is null.
     */
    private var crop: RectF? = null
    private var aspectX = 1
    private var aspectY = 1

    private val density = resources.displayMetrics.density
    /**
     * Touch radius for grabbing a corner. The drawn dot is a third of it, and it is also the
     * smallest side a resize allows.
     */
    private val handleRadius = 24 * density
    private val margin = 16 * density

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val shadePaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.BrandRed) }

    // Touch state: dragging the frame from (lastX, lastY), or resizing it away from the anchor
    // corner in the directions (directionX, directionY).
    private var dragging = false
    private var resizing = false
    private var lastX = 0f
    private var lastY = 0f
    private var anchorX = 0f
    private var anchorY = 0f
    private var directionX = 1
    private var directionY = 1

    /**
     * The frame normalized to the bitmap; null while there is no image.
     */
    val normalizedCropRect: RectF?
        get() = crop?.let { RectF(it) }

    /**
     * Replaces image, aspect and crop together. A null bitmap clears the crop; otherwise
     * fitToAspect clips the given crop and forces it to the aspect.
     */
    fun setImage(bitmap: Bitmap?, normalizedCropRect: RectF?, aspectX: Int, aspectY: Int) {
        this.bitmap = bitmap
        this.aspectX = aspectX
        this.aspectY = aspectY
        crop = if (bitmap == null) null else fitToAspect(normalizedCropRect, bitmap)
        invalidate()
    }

    /**
     * Keeps a rect of the right aspect (within rounding) as it is; otherwise takes the largest
     * rect of the aspect centred in it, or in the whole image when there is nothing usable.
     */
    private fun fitToAspect(rect: RectF?, bitmap: Bitmap): RectF {
        val r = RectF(rect ?: RectF(0f, 0f, 1f, 1f))
        // Clips to the image; a rect with no overlap or no area falls back to the whole image.
        if (!r.intersect(0f, 0f, 1f, 1f) || r.width() <= 0f || r.height() <= 0f) r.set(0f, 0f, 1f, 1f)
        val width = r.width() * bitmap.width
        val height = r.height() * bitmap.height
        val aspect = aspectX.toFloat() / aspectY
        // A 2% tolerance keeps a rect that is off the aspect only by pixel rounding. With aspect
        // 1.5, a rect of ratio 1.52 differs by 0.02, under the 0.03 allowed, and is returned
        // unchanged.
        if (Math.abs(width / height - aspect) <= aspect * 0.02f) return r
        val inner = Util.normalizedCropRectForBitmapAndAspectRatio(width, height, aspectX, aspectY)
        // inner is normalized to r, so it is scaled by r's size and shifted by r's corner to
        // become normalized to the whole bitmap.
        return RectF(r.left + inner.left * r.width(), r.top + inner.top * r.height(),
                r.left + inner.right * r.width(), r.top + inner.bottom * r.height())
    }

    /**
     * Where the bitmap is drawn: fitted inside the view less a margin that leaves room for the
     * corner handles.
     */
    private fun imageBounds(bitmap: Bitmap): RectF {
        val availableWidth = width - 2 * margin
        val availableHeight = height - 2 * margin
        // Before layout the view is 0 by 0, and the empty result makes onDraw and onTouchEvent
        // bail out.
        if (availableWidth <= 0 || availableHeight <= 0) return RectF()
        // The smaller scale makes both sides fit. A 2000x1000 bitmap in a 1080x1200 view at
        // density 3 (margin 48) has 984x1104 free, so the scale is min(0.492, 1.104) = 0.492 and
        // it is drawn 984x492 at left 48, top 354.
        val scale = Math.min(availableWidth / bitmap.width, availableHeight / bitmap.height)
        val left = (width - bitmap.width * scale) / 2
        val top = (height - bitmap.height * scale) / 2
        return RectF(left, top, left + bitmap.width * scale, top + bitmap.height * scale)
    }

    private fun toView(crop: RectF, bounds: RectF) = RectF(
            bounds.left + crop.left * bounds.width(), bounds.top + crop.top * bounds.height(),
            bounds.left + crop.right * bounds.width(), bounds.top + crop.bottom * bounds.height())

    /**
     * Reverses toView and clamps to 0..1, so rounding at the image edge never puts the stored crop
     * out of range.
     */
    private fun toNormalized(frame: RectF, bounds: RectF) = RectF(
            ((frame.left - bounds.left) / bounds.width()).coerceIn(0f, 1f),
            ((frame.top - bounds.top) / bounds.height()).coerceIn(0f, 1f),
            ((frame.right - bounds.left) / bounds.width()).coerceIn(0f, 1f),
            ((frame.bottom - bounds.top) / bounds.height()).coerceIn(0f, 1f))

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = bitmap ?: return
        val bounds = imageBounds(bitmap)
        if (bounds.isEmpty) return
        canvas.drawBitmap(bitmap, null, bounds, bitmapPaint)
        val frame = toView(crop ?: return, bounds)

        // The top and bottom strips span the full width, and the side strips only the frame's
        // height, so no area is shaded twice.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, frame.top, shadePaint)
        canvas.drawRect(bounds.left, frame.bottom, bounds.right, bounds.bottom, shadePaint)
        canvas.drawRect(bounds.left, frame.top, frame.left, frame.bottom, shadePaint)
        canvas.drawRect(frame.right, frame.top, bounds.right, frame.bottom, shadePaint)
        canvas.drawRect(frame, framePaint)
        if (cropType != CropImage.CropType.Rectangular) canvas.drawPath(shapePath(frame), framePaint)
        for (x in floatArrayOf(frame.left, frame.right)) {
            for (y in floatArrayOf(frame.top, frame.bottom)) {
                canvas.drawCircle(x, y, handleRadius / 3, handlePaint)
            }
        }
    }

    /**
     * Outline of the print's shape, fitted to the frame.
     */
    private fun shapePath(frame: RectF): Path {
        val path = Path()
        val cx = frame.centerX()
        val cy = frame.centerY()
        val w = frame.width()
        val h = frame.height()
        // Each shape is scaled by the frame's width and height separately, so it stretches with
        // the frame; Round and Circle both fall through to the oval.
        when (cropType) {
            CropImage.CropType.Heart -> {
                // The heart starts at the dip, 30% down the middle, runs through the left lobe
                // down to the bottom point, then back up the right side to the dip.
                path.moveTo(cx, frame.top + h * 0.3f)
                path.cubicTo(cx, frame.top, frame.left, frame.top, frame.left, frame.top + h * 0.3f)
                path.cubicTo(frame.left, frame.top + h * 0.6f, cx, frame.top + h * 0.8f, cx, frame.bottom)
                path.cubicTo(cx, frame.top + h * 0.8f, frame.right, frame.top + h * 0.6f, frame.right, frame.top + h * 0.3f)
                path.cubicTo(frame.right, frame.top, cx, frame.top, cx, frame.top + h * 0.3f)
                path.close()
            }
            CropImage.CropType.Hexagon, CropImage.CropType.Star -> {
                val star = cropType == CropImage.CropType.Star
                // A star alternates outer vertices (radius 1) with inner ones (radius 0.4), giving
                // five tips from ten vertices; vertex 0 sits at -90 degrees, straight up.
                val points = if (star) 10 else 6
                for (i in 0 until points) {
                    val angle = Math.toRadians(-90.0 + 360.0 * i / points)
                    val radius = if (star && i % 2 == 1) 0.4f else 1f
                    val x = cx + (w / 2) * radius * Math.cos(angle).toFloat()
                    val y = cy + (h / 2) * radius * Math.sin(angle).toFloat()
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                path.close()
            }
            else -> path.addOval(frame, Path.Direction.CW)
        }
        return path
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val bitmap = bitmap ?: return false
        val crop = crop ?: return false
        val bounds = imageBounds(bitmap)
        if (bounds.isEmpty) return false
        val frame = toView(crop, bounds)
        val x = event.x
        val y = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Picks the nearest corner on each axis separately, then tests its distance. With
                // a frame of 100..500 by 200..600 and a touch at (110, 590), the corner is (100,
                // 600), 14 px away and inside the 72 px radius at density 3. A resize then starts
                // with anchor (500, 200) and directions (-1, +1).
                val cornerX = if (Math.abs(x - frame.left) < Math.abs(x - frame.right)) frame.left else frame.right
                val cornerY = if (Math.abs(y - frame.top) < Math.abs(y - frame.bottom)) frame.top else frame.bottom
                if (Math.hypot((x - cornerX).toDouble(), (y - cornerY).toDouble()) <= handleRadius) {
                    resizing = true
                    anchorX = if (cornerX == frame.left) frame.right else frame.left
                    anchorY = if (cornerY == frame.top) frame.bottom else frame.top
                    directionX = if (cornerX > anchorX) 1 else -1
                    directionY = if (cornerY > anchorY) 1 else -1
                } else if (frame.contains(x, y)) {
                    dragging = true
                    lastX = x
                    lastY = y
                } else {
                    // A touch outside both the frame and the handles is not consumed, so the rest
                    // of that gesture is not delivered here.
                    return false
                }
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // The offset is clamped to the room left between frame and image: with frame.left
                // 60 and bounds.left 48, a drag of -30 moves only -12.
                if (dragging) {
                    // max/min rather than coerceIn: a frame as big as the image may overhang by a rounding.
                    val dx = Math.max(bounds.left - frame.left, Math.min(bounds.right - frame.right, x - lastX))
                    val dy = Math.max(bounds.top - frame.top, Math.min(bounds.bottom - frame.bottom, y - lastY))
                    frame.offset(dx, dy)
                    lastX = x
                    lastY = y
                } else if (resizing) {
                    val aspect = aspectX.toFloat() / aspectY
                    // The frame follows whichever side the finger has pulled further, at the aspect.
                    var newWidth = Math.max(Math.max((x - anchorX) * directionX, 0f), Math.max((y - anchorY) * directionY, 0f) * aspect)
                    // The largest width that fits between the anchor and the image edges in the
                    // drag direction, with the vertical room turned into a width by the aspect.
                    val maxWidth = Math.max(0f, Math.min(
                            if (directionX > 0) bounds.right - anchorX else anchorX - bounds.left,
                            (if (directionY > 0) bounds.bottom - anchorY else anchorY - bounds.top) * aspect))
                    // Keeps the shorter side at least handleRadius, but is capped at maxWidth so
                    // coerceIn never gets a minimum above its maximum on a tiny image.
                    val minWidth = Math.min(handleRadius * Math.max(1f, aspect), maxWidth)
                    newWidth = newWidth.coerceIn(minWidth, maxWidth)
                    val newHeight = newWidth / aspect
                    frame.set(Math.min(anchorX, anchorX + directionX * newWidth), Math.min(anchorY, anchorY + directionY * newHeight),
                            Math.max(anchorX, anchorX + directionX * newWidth), Math.max(anchorY, anchorY + directionY * newHeight))
                } else {
                    return false
                }
                this.crop = toNormalized(frame, bounds)
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val handled = dragging || resizing
                dragging = false
                resizing = false
                return handled
            }
        }
        return dragging || resizing
    }
}
