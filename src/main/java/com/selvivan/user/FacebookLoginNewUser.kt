package com.selvivan.user

/** Facebook login succeeds for a Facebook user that is not yet registered. */
data class FacebookLoginNewUser(val registerUrl: String, val accessToken: String) : FacebookLoginSuccess()
