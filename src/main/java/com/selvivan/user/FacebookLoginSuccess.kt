package com.selvivan.user

/** Successful result of a Facebook login attempt. */
sealed class FacebookLoginSuccess : FacebookLoginResult()
