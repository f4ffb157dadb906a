package com.melmevio.dop.views

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.Log
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * A [ViewPager] whose page slide lasts longer than the platform's, so the automatic banner change
 * reads as a slow slide. The longer slide comes from a Scroller put in place of the pager's own.
 */
class ViewPagerCustomDuration : ViewPager {

    constructor(context: Context) : super(context) {
        postInitViewPager()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        postInitViewPager()
    }

    /**
     * ViewPager keeps its Scroller in the private field mScroller, so it is replaced by
     * reflection. When that fails the pager keeps working with the default duration.
     */
    private fun postInitViewPager() {
        try {
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField.set(this, ScrollerCustomDuration(context, sInterpolator))
        } catch (e: Exception) {
            Log.e(TAG, "Can not set the slide duration", e)
        }
    }

    /**
     * Every scroll the pager starts lasts scrollFactor times its normal duration.
     */
    private class ScrollerCustomDuration(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        private val scrollFactor = 5.0

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, (duration * scrollFactor).toInt())
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            // Scroller's own default duration is 250 ms.
            super.startScroll(startX, startY, dx, dy, (250 * scrollFactor).toInt())
        }
    }

    companion object {
        private const val TAG = "ViewPagerCustomDuration"

        /**
         * The same easing as ViewPager's: fast start, slow end.
         */
        private val sInterpolator = Interpolator { t ->
            val x = t - 1.0f
            x * x * x * x * x + 1.0f
        }
    }
}
