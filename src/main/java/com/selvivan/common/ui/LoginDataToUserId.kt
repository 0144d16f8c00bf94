/*
 * Function object that reads a login's user ID, which may be null.
 */
package com.selvivan.common.ui

import com.selvivan.user.LoginData
import com.selvivan.user.UserId

private object LoginDataToUserId : (LoginData) -> UserId? {
    override fun invoke(loginData: LoginData) = loginData.userId
}
