/*
 * Checks the login data of a newly registered user against the server while a full-screen spinner
 * is shown, and stores it in preferences once it is confirmed. onCreate reads the username and
 * password from the query of the intent's data URI, and a Facebook access token from preferences,
 * then starts one check in lifecycleScope. A stored token selects the Facebook check; otherwise
 * the username and password check runs. Each check either stores the login data and hides the
 * spinner, or replaces the spinner with an error message.
 */
package com.selvivan.user.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.selvivan.R
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.BaseMainActivity
import com.selvivan.databinding.RegistrationSuccessBinding
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallSuccess
import com.selvivan.user.FacebookLoginFailure
import com.selvivan.user.FacebookLoginNewUser
import com.selvivan.user.FacebookLoginUserExists
import com.selvivan.user.LoginData
import kotlinx.coroutines.launch

/**
 * Shown if the user has registered successfully
 */
class RegistrationSuccessActivity : BaseActivity() {

    private lateinit var binding: RegistrationSuccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setContentViewFromBinding(RegistrationSuccessBinding::inflate)
        // Only the two success branches below hide this spinner; every other outcome replaces it
        // with an error, so the screen never stays blank.
        headerView?.showFullScreenSpinner(msg(R.string.registration_success_checking_login_data))

        binding.close.setOnClickListener {
            BaseMainActivity.show(this)
        }

        // Either parameter is null when the intent has no data URI or the query lacks that key.
        val data = intent.data
        val username = data?.getQueryParameter("username")
        val password = data?.getQueryParameter("password")
        val facebookAccessToken = preferences.getStoredFacebookAccessToken()

        // The username from the URI is shown at once, before the server has confirmed it.
        if (username != null)
            binding.username.setText(username)
        lifecycleScope.launch {
            // A stored Facebook token takes precedence, so any username and password in the URI
            // are ignored in that case.
            if (facebookAccessToken == null)
                checkUsernamePasswordLogin(username, password)
            else
                checkFacebookLogin(facebookAccessToken)
        }
    }

    private suspend fun checkUsernamePasswordLogin(username: String?, password: String?) {
        if (username == null || password == null) {
            headerView?.showFullScreenError("No password or username given")
            return
        }
        val data = LoginData(loginData.appUserId, username, password, this)
        val result = apiAccess.checkLoginData(data)
        if (result is ApiCallSuccess) {
            // Stores the password with the value returned by the server and no Facebook token.
            preferences.storeLoginData(username, password, result.value, null)
            headerView?.hideFullScreenSpinner()
        } else if (result is ApiCallFailure)
            headerView?.showFullScreenError(msg(R.string.registration_success_login_failed) + ": " + result.errorAsString)
    }

    private suspend fun checkFacebookLogin(accessToken: String) {
        val result = apiAccess.loginFacebookUser(accessToken)
        if (result is ApiCallSuccess) {
            // Only an existing user counts as success; a Facebook login that reports a new user is
            // shown as a failed registration.
            when (val loginResult = result.value) {
                is FacebookLoginFailure ->
                    headerView?.showFullScreenError(msg(R.string.registration_success_login_could_not_be_verified))

                is FacebookLoginUserExists -> {
                    // No password is stored here; the access token is kept instead.
                    preferences.storeLoginData(loginResult.username, null, loginResult.userId, accessToken)
                    headerView?.hideFullScreenSpinner()
                    // Replaces any username taken from the URI with the one the server returned.
                    binding.username.setText(loginResult.username)
                }

                is FacebookLoginNewUser ->
                    headerView?.showFullScreenError(msg(R.string.registration_success_failed))
            }
        } else if (result is ApiCallFailure)
            headerView?.showFullScreenError(msg(R.string.registration_success_login_failed) + ": " + result.errorAsString)
    }

}
