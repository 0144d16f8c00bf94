/*
 * Presents the ways to sign in (email login and registration dialogs, Facebook login, or opting
 * out) and adapts the screen to the stored login state. A Facebook login delivers an access token
 * to checkFacebookLogin. That method asks the API about the token under a full-screen spinner.
 * Depending on the result type, it either stores the login and syncs paid tours, or saves the
 * token and opens a registration page in the browser. The Facebook callback manager is created in
 * init, and onActivityResult needs it to pass Facebook's results on.
 */
package com.selvivan.user.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.selvivan.R
import com.selvivan.common.PreferencesStore
import com.selvivan.common.ui.BaseActivity
import com.selvivan.common.ui.LoadingInfo
import com.selvivan.common.ui.bindToFullScreenSpinner
import com.selvivan.common.ui.loadingWhile
import com.selvivan.databinding.LoginActivityBinding
import com.selvivan.purchase.PaidToursSynchronizer
import com.selvivan.user.FacebookLoginFailure
import com.selvivan.user.FacebookLoginNewUser
import com.selvivan.user.FacebookLoginResult
import com.selvivan.user.FacebookLoginUserExists
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity() {

    private lateinit var binding: LoginActivityBinding
    private lateinit var facebookCallbackManager: CallbackManager
    /**
     * Shared by bindToFullScreenSpinner in init and loadingWhile in checkFacebookLogin, so the
     * spinner shows exactly while the Facebook check runs.
     */
    private val loadingInfo = MutableLiveData<LoadingInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setContentViewFromBinding(LoginActivityBinding::inflate)
        init()
    }

    private fun init() {
        bindToFullScreenSpinner(loadingInfo, this)

        binding.loginButton.setOnClickListener {
            LoginFragment().show(supportFragmentManager, "loginDialog")
        }
        binding.registerButton.setOnClickListener {
            RegistrationFragment().show(supportFragmentManager, "registerDialog")
        }
        binding.nologinButton.setOnClickListener {
            // Records the opt-out before closing, so the next opening of this screen takes the
            // noLoginWanted branch below.
            PreferencesStore.getInstance(this).setNoLoginWanted()
            finish()
        }

        binding.facebookLoginButton.apply {
            setPermissions("email")
            // Kept in a lateinit field because onActivityResult passes Facebook's activity results
            // through it. The callback registered below only fires by that route.
            facebookCallbackManager = CallbackManager.Factory.create()
            registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult?> {
                override fun onSuccess(result: LoginResult?) {
                    // A null result or missing token arrives as null and is reported as a failed
                    // login.
                    checkFacebookLogin(result?.accessToken?.token)
                }
                override fun onCancel() {
                    // nothing to do
                }
                override fun onError(error: FacebookException) {
                    logError("Error in facebook login", error)
                    showToast(msg(R.string.login_no_facebook_connection), longLength = true)
                }
            })
        }

        val loginData = this.loginData
        // The branch order sets priority. A complete login wins over a pending registration, and a
        // pending registration wins over an explicit opt-out. Only when none applies is the
        // first-visit welcome layout used.
        if (loginData.isComplete()) {
            binding.loggedIn.visibility = View.VISIBLE
            binding.username.text = loginData.username ?: ""
            binding.username.visibility = View.VISIBLE
            binding.facebookLoginButton.visibility = View.GONE
            binding.nologinButton.text = msg(R.string.login_logout)
            binding.loginButton.text = msg(R.string.login_login_again)
            binding.registerButton.text = msg(R.string.login_register_again)
        } else if (loginData.registrationPendingEmail != null) {
            binding.registrationPending.visibility = View.VISIBLE
            binding.registerButton.text = msg(R.string.login_register_again)
            binding.nologinButton.text = msg(R.string.login_dismiss_registration)
        } else if (loginData.noLoginWanted) {
            binding.notLoggedIn.visibility = View.VISIBLE
        } else {
            // On a first visit the home and up buttons are hidden, leaving the offered choices as
            // the ways forward.
            supportActionBar?.setDisplayShowHomeEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setTitle(R.string.login_welcome)
            binding.description.visibility = View.VISIBLE
        }
    }

    private fun checkFacebookLogin(facebookAccessToken: String?) {
        // Guards the coroutine below so the API is never called without a token.
        if (facebookAccessToken == null) {
            showToast(msg(R.string.login_facebook_login_failed))
            return
        }
        lifecycleScope.launch {
            // The spinner's loading message stays up until the API call returns. A null result
            // then leads to no message or navigation at all.
            val result: FacebookLoginResult? = loadingWhile(loadingInfo, msg(R.string.login_checking_facebook_user)) {
                apiAccess.loginFacebookUser(facebookAccessToken)
            }
            result?.let {
                // Failure is matched by equality, the other two outcomes by type. Any other result
                // is ignored silently.
                if (it == FacebookLoginFailure) {
                    showToast(msg(R.string.login_facebook_login_failed))
                } else if (it is FacebookLoginUserExists) {
                    // Saves the username, user id and Facebook token, with null in the second
                    // argument.
                    preferences.storeLoginData(it.username, null, it.userId, facebookAccessToken)
                    // force = true requests a full sync of paid tours for the newly signed-in
                    // user.
                    PaidToursSynchronizer(baseContext()).synchronize(force = true)
                    // finish is passed as the alert's callback, so the screen stays open until the
                    // success message is acknowledged.
                    alert(msg(R.string.login_login_successful, it.username)) {
                        finish()
                    }
                } else if (it is FacebookLoginNewUser) {
                    // Only the token is stored here, since this result carries no username or user
                    // id. Registration continues in an external browser at the URL the server
                    // returned.
                    preferences.storeFacebookAccessToken(facebookAccessToken)
                    startActivity(
                        Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(it.registerUrl)
                        }
                    )
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false suppresses the options menu while the login state is new.
        return if (loginData.isNew) false else super.onCreateOptionsMenu(menu)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes results to Facebook's manager before super. This relies on init having run in
        // onCreate, because the field is lateinit.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Starts this screen from the given context, with no extras.
         */
        fun show(context: Context) =
            context.startActivity(Intent(context, LoginActivity::class.java))
    }
}
