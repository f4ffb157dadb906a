package com.melmevio.dop.views

import android.content.Context
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet

/**
 * The app's check box, used in the layouts for the show-password and health right boxes.
 */
class DOPCheckBox : AppCompatCheckBox {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)
}
