package com.melmevio.dop.utils

import android.content.Context

import com.melmevio.dop.R

/**
 * Checks for the register and password forms. Each function returns the error text to show on
 * the field, or null when the value is valid.
 */
object ValidationUtil {
    private val CITIZEN_ID_PATTERN = Regex("^[0-9]{13}$")
    private val LASER_ID_PATTERN = Regex("^[A-Za-z]{2}[0-9]{10}$")
    private val TEL_PATTERN = Regex("^0[0-9]{8,9}$")

    /**
     * 13 digits, the last being the check digit of the first 12: each digit is weighted 13 down to
     * 2, and the check digit is (11 - sum mod 11) mod 10.
     */
    fun validateCitizenID(context: Context, id: String): String? {
        if (!CITIZEN_ID_PATTERN.matches(id)) {
            return context.getString(R.string.error_invalid_citizen_id)
        }

        var sum = 0
        for (i in 0 until 12) {
            sum += Character.getNumericValue(id[i]) * (13 - i)
        }
        // sum % 11 is taken first so the value never goes negative.
        val checkDigit = ((11 - sum % 11) % 11) % 10

        if (checkDigit != Character.getNumericValue(id[12])) {
            return context.getString(R.string.error_invalid_citizen_id)
        }
        return null
    }

    /**
     * The code on the back of the card: 2 letters then 10 digits. Dashes, as printed on the card,
     * are ignored.
     */
    fun validateCitizenLaserID(context: Context, laserId: String): String? {
        if (!LASER_ID_PATTERN.matches(laserId.replace("-", ""))) {
            return context.getString(R.string.error_invalid_laser_id)
        }
        return null
    }

    /**
     * Same rule as the login form: longer than 4 characters.
     */
    fun validatePassword(context: Context, password: String): String? {
        if (password.length <= 4) {
            return context.getString(R.string.error_invalid_password)
        }
        return null
    }

    fun validatePasswordConfirm(context: Context, password: String, confirm: String): String? {
        if (password != confirm) {
            return context.getString(R.string.error_password_mismatch)
        }
        return null
    }

    fun validateName(context: Context, name: String): String? {
        if (name.isBlank()) {
            return context.getString(R.string.error_name_required)
        }
        return null
    }

    fun validateLastName(context: Context, lastname: String): String? {
        if (lastname.isBlank()) {
            return context.getString(R.string.error_lastname_required)
        }
        return null
    }

    /**
     * A Thai number: 9 digits for a land line or 10 for a mobile, starting with 0.
     */
    fun validateTel(context: Context, tel: String): String? {
        if (!TEL_PATTERN.matches(tel)) {
            return context.getString(R.string.error_invalid_tel)
        }
        return null
    }
}
