package com.melmevio.dop.utils

import android.content.Context
import android.graphics.Typeface
import android.util.Log

/**
 * Replaces the platform's built-in typefaces with one loaded from assets, so views that never
 * set a font still draw with the app font.
 */
object TypefaceUtil {
    private const val TAG = "TypefaceUtil"

    /**
     * Loads fontAssetName from the assets and stores it in the static Typeface field named
     * staticTypefaceFieldName, such as "DEFAULT" or "SANS_SERIF". Newer platforms may refuse to
     * change the field; the failure is logged and the app goes on with the platform font.
     */
    fun overrideFont(context: Context, staticTypefaceFieldName: String, fontAssetName: String) {
        try {
            val customFontTypeface = Typeface.createFromAsset(context.assets, fontAssetName)

            val staticField = Typeface::class.java.getDeclaredField(staticTypefaceFieldName)
            staticField.isAccessible = true
            // The field is static, so there is no instance to pass.
            staticField.set(null, customFontTypeface)
        } catch (e: Exception) {
            Log.e(TAG, "Can not set custom font $fontAssetName instead of $staticTypefaceFieldName", e)
        }
    }
}
