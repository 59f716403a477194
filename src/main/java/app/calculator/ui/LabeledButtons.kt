package app.calculator.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.graphics.ColorUtils
import com.braleria.dlcalculator.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Buttons whose art is a plain placeholder shape also show a word (DEVELOPERS.md): each draws its content
 * description under its image, in the colour the image is tinted with (white or near black where that would not
 * read on the button's own background), both made smaller when the button is too small for them. The word comes
 * from the layout, from the keypad (Keypad sets it per key), or, for buttons whose layout gives none (dialog title
 * icons, the rad/deg key), from [WORDS] by the image that code sets.
 */
internal object ButtonWord {
    /** Words of the images that code sets on a button with no word of its own in the layout. */
    private val WORDS = mapOf(
        R.drawable.third_rad to R.string.key_rad,
        R.drawable.third_deg to R.string.key_deg,
        R.drawable.third_ans to R.string.key_ans,
        R.drawable.ic_delete to R.string.clear,
        R.drawable.edit to R.string.edit_txt,
        R.drawable.ic_reorder to R.string.reorder_txt,
        R.drawable.ic_unit_title to R.string.dlcalculator_favoritelist,
        R.drawable.ic_reload to R.string.word_reset,
        R.drawable.button_refresh_ll to R.string.word_reset,
        R.drawable.ic_wb_user_24dp to R.string.word_close,
        R.drawable.ic_close to R.string.word_close
    )

    fun wordOf(context: Context, resId: Int): CharSequence? = WORDS[resId]?.let(context::getString)

    fun sp(context: Context, sp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)

    /** The width the word needs beside [margin] on each side. */
    fun width(view: ImageView, paint: Paint, size: Float, margin: Float): Int {
        val word = view.contentDescription
        if (word.isNullOrEmpty()) return 0
        paint.textSize = size
        return (paint.measureText(word, 0, word.length) + 2 * margin + 0.5f).toInt()
    }

    /** [colour] as [filter] turns it (how the image's tint shows on a white pixel). */
    fun filtered(colour: Int, filter: ColorFilter): Int {
        val pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        Canvas(pixel).drawPaint(Paint().apply { color = colour; colorFilter = filter })
        return pixel.getPixel(0, 0)
    }

    /** [colour], or where it is hard to read on [background] (null: unknown), white or near black, whichever reads better. */
    fun readable(colour: Int, background: Int?): Int {
        if (background == null || Color.alpha(background) != 255) return colour
        if (ColorUtils.calculateContrast(ColorUtils.setAlphaComponent(colour, 255), background) >= 3.0) return colour
        val dark = 0xFF212121.toInt()
        return if (ColorUtils.calculateContrast(Color.WHITE, background) >= ColorUtils.calculateContrast(dark, background)) Color.WHITE else dark
    }

    /** The colour of [view]'s background as it shows now, when that is one plain colour. */
    fun backgroundColour(view: View): Int? {
        var d = view.background?.current
        while (d is DrawableWrapper) d = d.drawable?.current
        return when (d) {
            is ColorDrawable -> d.color
            is GradientDrawable -> d.color?.getColorForState(view.drawableState, 0)
            else -> null
        }
    }

    /**
     * Draws the image ([drawImage]) with the word under it in [colour], the two centred in [view] inside [margin]:
     * the word takes up to 60% of the height, the image is made smaller to fit the rest.
     */
    fun draw(view: ImageView, canvas: Canvas, paint: Paint, size: Float, margin: Float, colour: Int, drawImage: () -> Unit) {
        val word = view.contentDescription
        if (word.isNullOrEmpty()) {
            drawImage()
            return
        }
        val image = RectF()
        val drawable = view.drawable
        if (drawable != null) {
            image.set(drawable.bounds)
            view.imageMatrix.mapRect(image)
            image.offset(view.paddingLeft.toFloat(), view.paddingTop.toFloat())
        } else {
            image.set(view.width / 2f, view.height / 2f, view.width / 2f, view.height / 2f)
        }
        val roomWidth = view.width - 2 * margin
        val roomHeight = view.height - 2 * margin
        paint.textSize = size
        paint.textSize = size * minOf(1f, roomHeight * 0.6f / (paint.descent() - paint.ascent()),
            roomWidth / paint.measureText(word, 0, word.length))
        val wordHeight = paint.descent() - paint.ascent()
        val gap = if (drawable != null) wordHeight / 10 else 0f
        val scale = if (image.height() > 0) ((roomHeight - gap - wordHeight) / image.height()).coerceIn(0f, 1f) else 1f
        val top = (view.height - (image.height() * scale + gap + wordHeight)) / 2

        canvas.save()
        canvas.translate(0f, top + image.height() * scale / 2 - image.centerY())
        canvas.scale(scale, scale, image.centerX(), image.centerY())
        drawImage()
        canvas.restore()

        paint.color = colour
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(word, 0, word.length, view.width / 2f, top + image.height() * scale + gap - paint.ascent(), paint)
    }
}

/** An image button that shows its word (its content description) under its placeholder image. */
open class LabeledImageButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageButton(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /** The layout's word, which the image's word does not replace. */
    private val layoutWord: CharSequence? = contentDescription
    private var seenFilter: ColorFilter? = null
    private var filterColour = 0
    /** The word's text size in pixels (a layout sets it as android:textSize). */
    var wordSize: Float = ButtonWord.sp(context, 14f)

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textSize))
        wordSize = a.getDimension(0, wordSize)
        a.recycle()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        if (layoutWord == null) ButtonWord.wordOf(context, resId)?.let { contentDescription = it }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) return
        val width = maxOf(measuredWidth, ButtonWord.width(this, paint, wordSize, margin()))
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), measuredHeight)
    }

    private fun margin(): Float = 2 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        // The word takes the colour filter's colour as the image does (tinted or multiplied); without a filter,
        // the theme's text colour.
        val filter = colorFilter
        if (filter !== seenFilter || filterColour == 0) {
            seenFilter = filter
            filterColour = if (filter != null) ButtonWord.filtered(Color.WHITE, filter)
            else CalculatorUtils2.getTextColorForTheme(CalculatorUtils2.getThemeIndex(context), true)
        }
        val colour = ButtonWord.readable(filterColour, ButtonWord.backgroundColour(this))
        ButtonWord.draw(this, canvas, paint, wordSize, margin(), colour) { super.onDraw(canvas) }
    }
}

/** A floating action button that shows its word (its content description) under its placeholder image. */
open class LabeledFloatingActionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FloatingActionButton(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        // The word stays inside the round button and takes the image's tint.
        val colour = ButtonWord.readable(imageTintList?.getColorForState(drawableState, Color.WHITE) ?: Color.WHITE,
            backgroundTintList?.getColorForState(drawableState, 0))
        ButtonWord.draw(this, canvas, paint, ButtonWord.sp(context, 12f), width * 0.15f, colour) { super.onDraw(canvas) }
    }
}
