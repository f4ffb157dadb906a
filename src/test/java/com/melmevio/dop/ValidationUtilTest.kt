/*
 * Checks ValidationUtil's form rules under Robolectric. Each validator returns null for input it
 * accepts, and the text of one error string resource for input it rejects. Expected errors are
 * read from the same resources, so the tests keep passing when the wording or the translation
 * changes.
 */
package com.melmevio.dop

import com.melmevio.dop.utils.ValidationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the register, forgot-password and change-password forms rest on. */
@RunWith(RobolectricTestRunner::class)
class ValidationUtilTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Resolves the resource the validator is expected to return, so each assertion compares final
     * texts.
     */
    private fun error(id: Int) = context.getString(id)

    @Test
    fun citizenIdNeedsThirteenDigitsAndItsCheckDigit() {
        assertNull(ValidationUtil.validateCitizenID(context, "1101700123456"))
        // The check digit is ((11 - sum mod 11) mod 11) mod 10: a sum divisible by 11 gives 0.
        assertNull(ValidationUtil.validateCitizenID(context, "1234567890120"))
        // The bad IDs are: a wrong last digit, a wrong check digit on the second valid ID, 12 and
        // 14 digits, a letter, and empty. Passing the input as the assertion message names the
        // failing case.
        for (bad in listOf("1101700123457", "1234567890121", "110170012345", "11017001234567", "110170012345a", ""))
            assertEquals(bad, error(R.string.error_invalid_citizen_id), ValidationUtil.validateCitizenID(context, bad))
    }

    @Test
    fun laserIdIsTwoLettersAndTenDigitsIgnoringDashes() {
        assertNull(ValidationUtil.validateCitizenLaserID(context, "AB1234567890"))
        assertNull(ValidationUtil.validateCitizenLaserID(context, "AB1-2345678-90"))
        // The bad IDs are: eleven characters, one letter, eleven digits, and three letters.
        for (bad in listOf("AB123456789", "A11234567890", "AB12345678901", "ABC234567890", ""))
            assertEquals(bad, error(R.string.error_invalid_laser_id), ValidationUtil.validateCitizenLaserID(context, bad))
    }

    @Test
    fun passwordIsLongerThanFourAndConfirmationMatches() {
        assertNull(ValidationUtil.validatePassword(context, "abcde"))
        // Four characters fail and five pass, so the shortest accepted password here is five
        // characters.
        assertEquals(error(R.string.error_invalid_password), ValidationUtil.validatePassword(context, "abcd"))
        assertNull(ValidationUtil.validatePasswordConfirm(context, "abcde", "abcde"))
        // The two values differ only in the case of one letter, so the comparison is
        // case-sensitive.
        assertEquals(error(R.string.error_password_mismatch), ValidationUtil.validatePasswordConfirm(context, "abcde", "abcdE"))
    }

    @Test
    fun namesMustNotBeBlank() {
        assertNull(ValidationUtil.validateName(context, "สมชาย"))
        // A value of only spaces counts as blank.
        assertEquals(error(R.string.error_name_required), ValidationUtil.validateName(context, "  "))
        assertNull(ValidationUtil.validateLastName(context, "ใจดี"))
        assertEquals(error(R.string.error_lastname_required), ValidationUtil.validateLastName(context, ""))
    }

    @Test
    fun phoneIsNineOrTenDigitsStartingWithZero() {
        assertNull(ValidationUtil.validateTel(context, "021234567"))
        assertNull(ValidationUtil.validateTel(context, "0812345678"))
        // The bad numbers are: eight digits, eleven digits, a leading 1, and a dash. Unlike the
        // laser ID, dashes are not stripped here.
        for (bad in listOf("02123456", "08123456789", "1812345678", "08-1234567", ""))
            assertEquals(bad, error(R.string.error_invalid_tel), ValidationUtil.validateTel(context, bad))
    }
}
