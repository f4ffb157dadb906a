/*
 * Holds a user's identity and contact fields, each nullable and null until set.
 */
package com.melmevio.dop.models

import java.util.Calendar

open class UserModel {
    var citizenID: String? = null;
    var citizenLaserID: String? = null;
    var title: String? = null;
    var name: String? = null;
    var lastname: String? = null;
    var birthdate: Calendar? = null;
    var tel: String? = null;
}
