package com.selvivan.user

/** Facebook login failed. */
object FacebookLoginFailure : FacebookLoginResult()
