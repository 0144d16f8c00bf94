package com.selvivan.user

/** Result of a Facebook login attempt. */
sealed class FacebookLoginResult
