/*
 * Adds a nullable password to the inherited user fields for registration.
 */
package com.melmevio.dop.models

class RegisterModel: UserModel() {
    var password: String? = null;
}
