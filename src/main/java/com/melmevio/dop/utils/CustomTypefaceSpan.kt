package com.melmevio.dop.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * A [TypefaceSpan] that draws with the given [Typeface] instead of a font family name, so a font
 * loaded from assets can be used in spanned text such as menu titles.
 */
class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    companion object {
        /**
         * Bold or italic asked for by the old typeface but missing from the new one is faked
         * with the paint, so styled text keeps its look.
         */
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            val oldStyle = paint.typeface?.style ?: 0

            val fake = oldStyle and tf.style.inv()
            if ((fake and Typeface.BOLD) != 0) {
                paint.isFakeBoldText = true
            }

            if ((fake and Typeface.ITALIC) != 0) {
                paint.textSkewX = -0.25f
            }

            paint.typeface = tf
        }
    }
}
