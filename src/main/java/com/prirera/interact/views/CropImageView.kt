/*
 * Stacks a pannable, pinch-zoomable image under a dimmed overlay that leaves a circle inside a
 * square frame clear, and copies the framed region into a new bitmap. The overlay sets the shared
 * cropRect when it is sized. The inner image view reads cropRect, scale and the pan offsets when
 * it draws, and updates them from touch events. crop() draws the image view into a bitmap the size
 * of cropRect, so the overlay must have been laid out before it is called. Panning is kept as a
 * committed offset plus the current drag's delta, and the two are folded together whenever a new
 * drag or pinch starts.
 */
package com.prirera.interact.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.prirera.interact.R
import com.prirera.interact.helpers.ImageHelper
import kotlin.math.max
import kotlin.math.min

/**
 * This view should be used with holder and its size should not change.
 * Only then will the cropping with [CropImageView.crop] used later on have correct size.
 */
class CropImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Zoom factor shared by the scale listener and the image view's drawing; onScale keeps it
     * between 0.1 and 5.0.
     */
    private var scale = 1f
    /**
     * Set only while crop() draws its capture, and the overlay's onDraw returns early while it is
     * true; volatile so a write on one thread is seen by reads on others.
     */
    @Volatile
    private var capturing = false

    /**
     * Square frame in this view's pixel coordinates; it is set by OverlayView.onSizeChanged and
     * stays empty until the first layout.
     */
    private val cropRect = RectF()
    /**
     * Movement of the current drag, in screen pixels. Drawn offset = accumulatedOffset +
     * panDelta.
     */
    private val panDelta = PointF()
    /**
     * Sum of all finished drags; startPan and onScaleBegin add panDelta into it and then zero
     * panDelta.
     */
    private val accumulatedOffset = PointF()
    /**
     * Finger position where the current drag started; panDelta is measured from it.
     */
    private val touchPoint = PointF()
    /**
     * Scale pivot, recomputed on every draw.
     */
    private val imageOffset = PointF()

    private val imageView: ImageView = SampleImageView(context)
    private val overlayView: OverlayView = OverlayView(context)

    /**
     * Children draw in the order they were added, so the overlay is painted on top of the image.
     */
    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(overlayView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * SampleImageView throws on a null uri or an undecodable image before it sets any bitmap, so
     * when that happens the exception is caught here and the previous image stays shown.
     */
    fun setImageURI(uri: Uri?) {
        try {
            imageView.setImageURI(uri)
        } catch (e: Exception) {
            // silent
        }
    }

    /**
     * The bitmap size is cropRect truncated to whole pixels; before layout the rect is empty, and
     * Bitmap.createBitmap throws for a width or height of 0.
     */
    fun crop(): Bitmap {
        capturing = true
        val width = cropRect.width().toInt()
        val height = cropRect.height().toInt()

        val cropBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(cropBitmap)
        canvas.save()

        // Moves the frame's top-left corner to the origin; e.g. a rect at (144,564) with side 792
        // yields a 792x792 bitmap holding what was drawn from (144,564) to (936,1356).
        canvas.translate(-cropRect.left, -cropRect.top)

        // This runs SampleImageView.onDraw, so the current pan and zoom shape the captured pixels.
        imageView.draw(canvas)

        canvas.restore()
        capturing = false

        return cropBitmap
    }

    /**
     * Dims everything outside the circle inscribed in cropRect and outlines both the circle and
     * the square in white; it never consumes touches, so they reach the image view beneath it.
     */
    inner class OverlayView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : View(context, attrs, defStyleAttr) {
        private val overlayColor: Int = ContextCompat.getColor(context, R.color.cropImageOverlay)

        /**
         * 1x1 placeholder until onSizeChanged creates a mask the size of the view.
         */
        private var maskCanvas: Canvas
        private var maskBitmap: Bitmap
        private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * 48dp converted to pixels, applied as padding on every side and used to size cropRect.
         */
        private val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics
        ).toInt()

        init {
            clearPaint.color = Color.TRANSPARENT
            // With CLEAR, anything drawn with this paint erases mask pixels to transparent, which
            // cuts the hole.
            clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            borderPaint.color = Color.WHITE
            borderPaint.style = Paint.Style.STROKE
            setPadding(padding, padding, padding, padding)
            isFocusableInTouchMode = false
            isClickable = false
            maskBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            maskCanvas = Canvas(maskBitmap)
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)

            canvas ?: return
            if (capturing) return

            val l = cropRect.left
            val r = cropRect.right
            val t = cropRect.top
            val b = cropRect.bottom

            // SRC overwrites every mask pixel with the overlay colour, wiping the previous frame's
            // hole before the new one is cut.
            maskCanvas.drawColor(overlayColor, PorterDuff.Mode.SRC)
            maskCanvas.drawCircle(cropRect.centerX(), cropRect.centerY(), cropRect.width() / 2, clearPaint)
            canvas.drawBitmap(maskBitmap, 0f, 0f, borderPaint)
            canvas.drawCircle(cropRect.centerX(), cropRect.centerY(), cropRect.width() / 2, borderPaint)
            // These four lines outline the square around the circle.
            canvas.drawLine(l, t, l, b, borderPaint)
            canvas.drawLine(l, t, r, t, borderPaint)
            canvas.drawLine(r, t, r, b, borderPaint)
            canvas.drawLine(r, b, l, b, borderPaint)
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            if (w > 0 && h > 0) {
                // Half the square's side is the smaller dimension minus the horizontal padding,
                // halved; e.g. w=1080, h=1920, padding 144 gives 396, so cropRect is
                // (144,564,936,1356). w / 2 and h / 2 are integer division, so an odd size puts
                // the centre half a pixel lower.
                val size = (min(w, h).toFloat() - paddingLeft - paddingRight) / 2
                cropRect.set(w / 2 - size, h / 2 - size, w / 2 + size, h / 2 + size)
                // The mask is rebuilt at the new size so that it covers the whole view.
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                maskCanvas = Canvas(maskBitmap)
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            return false
        }
    }

    /**
     * Image layer that decodes a downsampled bitmap and draws it shifted by the pan offsets and
     * scaled around cropRect's centre; one-finger drags pan the image and two-finger pinches zoom
     * it.
     */
    inner class SampleImageView(context: Context) : AppCompatImageView(context) {
        private val scaleListener = createScaleListener()
        private val scaleDetector = ScaleGestureDetector(context, scaleListener)
        private val imageSize = Point()

        private fun createScaleListener(): ScaleGestureDetector.OnScaleGestureListener {
            return object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Multiplies by the detector's per-event factor, then clamps; e.g. 4.8 x 1.1 =
                    // 5.28 becomes 5.0.
                    scale *= detector.scaleFactor
                    scale = max(0.1f, min(scale, 5.0f))

                    resetTransform()

                    postInvalidate()
                    return true
                }

                /**
                 * Commits any drag in progress so that the pan distance is kept in
                 * accumulatedOffset when the pinch starts.
                 */
                override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
                    accumulatedOffset.offset(panDelta.x, panDelta.y)
                    panDelta.set(0f, 0f)
                    return true
                }
            }
        }

        override fun onDraw(canvas: Canvas?) {
            canvas ?: return

            canvas.save()

            // The pivot is given in coordinates before the translation below, so after translating
            // it lands on cropRect's centre and zoom stays anchored on the frame however far the
            // image is panned.
            imageOffset.set(cropRect.centerX() - accumulatedOffset.x - panDelta.x,
                cropRect.centerY() - accumulatedOffset.y - panDelta.y)
            canvas.translate(accumulatedOffset.x + panDelta.x, accumulatedOffset.y + panDelta.y)
            canvas.scale(scale, scale, imageOffset.x, imageOffset.y)

            super.onDraw(canvas)

            canvas.restore()
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // The calls short-circuit: a one-finger move consumed by handleTouchEvent never
            // reaches the scale detector, while every other event goes on to it.
            return handleTouchEvent(event) ||
                    scaleDetector.onTouchEvent(event) ||
                    super.onTouchEvent(event)
        }

        /**
         * Reads the stream twice, first for the bounds only, then for the sampled pixels.
         */
        override fun setImageURI(uri: Uri?) {
            requireNotNull(uri) { "Image path was not set" }

            val transformedUri = ImageHelper.toCacheUri(context, uri)

            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }

            context.contentResolver.openInputStream(transformedUri).use {
                BitmapFactory.decodeStream(it, null, options)
            }

            // The sample size is chosen against the screen's pixel size, which bounds how large
            // the decoded bitmap is.
            options.inSampleSize = ImageHelper.calculateInSampleSize(
                options, context.resources.displayMetrics.widthPixels,
                context.resources.displayMetrics.heightPixels
            )

            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888

            val bitmap = context.contentResolver.openInputStream(transformedUri).use {
                BitmapFactory.decodeStream(it, null, options)
            } ?: throw IllegalArgumentException("Failed to decode image at: $transformedUri")

            // After the full decode, outWidth and outHeight hold the sampled bitmap's size.
            imageSize.set(options.outWidth, options.outHeight)
            setImageBitmap(bitmap)
        }

        private fun resetTransform() {
        }

        private fun handleTouchEvent(event: MotionEvent?): Boolean {
            event ?: return false

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startPan(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moves with several fingers fall through and return false, so the scale
                    // detector handles them.
                    if (event.pointerCount == 1) {
                        // The finger distance is stored as is, because the translation is applied
                        // outside the scale.
                        panDelta.set(
                            event.x - touchPoint.x, event.y - touchPoint.y
                        )

                        resetTransform()

                        postInvalidate()

                        return true
                    }
                }
                // in case when two fingers are simultaneously placed on screen
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // Restarts the drag from the first pointer and passes the event to the scale
                    // detector.
                    startPan(event.x, event.y)
                    scaleDetector.onTouchEvent(event)
                }
                // in case when one finger goes away while panning image and other finger starts panning
                MotionEvent.ACTION_POINTER_UP -> {
                    // Chooses the finger that stays down when one of the first two lifts; e.g. if
                    // index 0 lifts, the drag restarts at pointer 1 so the image does not jump.
                    // Any other lifted index returns false at once.
                    val reliablePointer = when (event.actionIndex) {
                        0 -> 1
                        1 -> 0
                        else -> return false
                    }

                    startPan(
                        event.getX(reliablePointer), event.getY(reliablePointer)
                    )
                }
            }

            return false
        }

        /**
         * Commits the current drag before taking a new anchor; e.g. offset (10,0) plus delta
         * (30,-5) becomes (40,-5), and the delta resets to zero.
         */
        private fun startPan(x: Float, y: Float) {
            accumulatedOffset.offset(panDelta.x, panDelta.y)
            panDelta.set(0f, 0f)
            touchPoint.set(x, y)
        }
    }

    companion object

}
