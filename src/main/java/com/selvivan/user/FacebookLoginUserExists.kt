package com.selvivan.user

/** Facebook login succeeds for a Facebook user that is already registered. */
data class FacebookLoginUserExists(val userId: UserId, val username: String, val accessToken: String) : FacebookLoginSuccess()
