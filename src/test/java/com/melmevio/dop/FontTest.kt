/*
 * Checks under Robolectric, against the test server, that text on the profile screen and the
 * navigation drawer titles use the app font. Inflated views must carry the same Typeface object
 * that TypefaceUtils loads from the app's assets. On both the profile and main screens, each
 * drawer title must carry exactly one CustomTypefaceSpan covering its whole text.
 */
package com.melmevio.dop

import android.support.design.widget.NavigationView
import android.text.Spanned
import android.widget.TextView
import com.melmevio.dop.utils.CustomTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app font on inflated text and on the drawer titles. */
@RunWith(RobolectricTestRunner::class)
class FontTest : StubServerTest() {

    @Test
    fun textAndDrawerTitlesUseAppFont() {
        registerAndLogin()
        val profile = openProfileScreen()
        // assertSame compares identity, so this passes only if the views hold the very Typeface
        // instance returned here, not merely an equal one.
        val font = TypefaceUtils.load(profile.assets, "THSarabunNew.ttf")
        assertNotNull(font)
        for (id in listOf(R.id.etProfileName, R.id.btProfileConfirm)) {
            assertSame(font, profile.findViewById<TextView>(id).typeface)
        }

        for (activity in listOf(profile, startMain())) {
            val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
            for (i in 0 until menu.size()) {
                // The cast throws for a title that is plain text, so an unstyled item fails here
                // before the span count is checked.
                val title = menu.getItem(i).title as Spanned
                val spans = title.getSpans(0, title.length, CustomTypefaceSpan::class.java)
                assertEquals(title.toString(), 1, spans.size)
                assertEquals(listOf(0, title.length), listOf(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])))
            }
        }
    }
}
