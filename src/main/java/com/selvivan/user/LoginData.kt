package com.selvivan.user

import android.content.Context
import android.os.Build
import com.selvivan.common.AppVariant
import java.util.UUID

/**
 * The data used for logging in at the server.
 *
 * @param appVariant The app variant currently in use, cf. [AppVariant.create].
 */
data class LoginData(
    val appUserId: String,
    val username: String?,
    val password: String?,
    val userId: UserId?,
    val registrationPendingEmail: String?,
    val facebookAccessToken: String?,
    val noLoginWanted: Boolean,
    val appVariant: AppVariant
) {

    /**
     * Built once per instance from the variant name and version, device model and Android release,
     * e.g. "<variant> <model> Android 13".
     */
    val userAgent: String = appVariant.shortNameWithVersion() + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE

    /**
     * Creates a new instance from app user ID, user name and password.
     */
    constructor(appUserId: String, username: String, password: String, context: Context) : this(appUserId, username, password,
        null, null, null, false, AppVariant.create(context))

    /**
     * Complete means a username plus either a password or a Facebook access token; an empty string
     * counts as missing.
     */
    fun isComplete() = !username.isNullOrEmpty() && (!password.isNullOrEmpty() || !facebookAccessToken.isNullOrEmpty())

    /** Whether the user is to be treated as new. */
    val isNew get() = !isComplete() && registrationPendingEmail.isNullOrEmpty() && !noLoginWanted

    fun toParamMap(): Map<String, String> {
        val result = mutableMapOf(APP_USER_ID_PARAM to appUserId, USER_AGENT_PARAM to userAgent)
        when {
            // Facebook login wins when both a token and a password are set, so the password is
            // then never sent.
            !facebookAccessToken.isNullOrEmpty() && !username.isNullOrEmpty() -> {
                result[USERNAME_PARAM] = username
                result["facebookAccessToken"] = facebookAccessToken
            }
            // Without a username, or with neither credential, only the app user ID and user agent
            // are sent.
            !username.isNullOrEmpty() && !password.isNullOrEmpty() -> {
                result[USERNAME_PARAM] = username
                result["password"] = password
            }
        }
        return result
    }


    companion object {

        const val APP_USER_ID_PARAM = "appUserId"

        const val USER_AGENT_PARAM = "userAgent"

        const val USERNAME_PARAM = "username"

        /** Creates a new GUID to be used as app user ID. */
        fun createNewAppUserId() = UUID.randomUUID().toString()

        /**
         * A fresh instance has a random app user ID and no credentials, so it counts as new.
         */
        fun createNew(context: Context) =
            LoginData(createNewAppUserId(), null, null, null, null, null, false, AppVariant.create(context))

    }

}
