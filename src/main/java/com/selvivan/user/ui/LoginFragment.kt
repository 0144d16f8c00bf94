/*
 * Dialog fragment that signs the user in. It prefills the fields from loginData and focuses the
 * username field after a short delay so the soft keyboard can open. On OK it sends the trimmed
 * credentials through apiAccess behind a spinner. A success result stores the credentials and the
 * returned user id, starts a paid-tour sync, closes the dialog and finishes the host activity once
 * the alert is dismissed. Auth errors and other failures only show an alert and leave the dialog
 * open for another try.
 */
package com.selvivan.user.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import com.selvivan.R
import com.selvivan.common.PreferencesStore
import com.selvivan.common.ui.BaseDialogFragment
import com.selvivan.databinding.LoginDialogBinding
import com.selvivan.http.ApiCallAuthError
import com.selvivan.http.ApiCallFailure
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.purchase.PaidToursSynchronizer
import com.selvivan.user.LoginData
import com.selvivan.user.UserId
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginFragment : BaseDialogFragment<LoginDialogBinding>(
    LoginDialogBinding::inflate
) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = requireDialog()
        dialog.setTitle(msg(R.string.login_login))
        binding.username.setText(loginData.username ?: "")
        binding.password.setText(loginData.password ?: "")

        // Request focus shortly after the dialog is shown so the keyboard can open
        lifecycleScope.launch {
            delay(100)
            setFocusOnUsername()
        }

        binding.loginDialogOk.setOnClickListener {
            val username = binding.username.text.toString()
            val password = binding.password.text.toString()
            // Only a blank username is rejected here; an empty password is still sent to the
            // server.
            if (username.isBlank())
                alert(msg(R.string.login_username_required))
            else
                checkLogin(username.trim(), password.trim())
        }
        binding.loginDialogCancel.setOnClickListener { dismiss() }
    }

    private fun setFocusOnUsername() {
        if (binding.username.requestFocusFromTouch()) {
            // The keyboard is toggled only when the focus request succeeds, so it does not open
            // without a focused field.
            val imm = activity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
    }

    private fun checkLogin(username: String, password: String) {
        val appUserId = loginData.appUserId
        showSpinner(msg(R.string.login_checking_login_data), true, {
            apiAccess.checkLoginData(LoginData(appUserId, username, password, activity()))
        }) { result: ApiCallResult<UserId> ->
            when {
                result is ApiCallSuccess -> {
                    PreferencesStore.getInstance(activity()).storeLoginData(username, password, result.value, null)
                    PaidToursSynchronizer(baseContext()).synchronize(true)
                    // The activity is captured before dismiss(), because requireActivity() throws
                    // once the fragment is no longer attached, and the alert's callback still
                    // needs the activity to finish it.
                    val activity = requireActivity()
                    dismiss()
                    alert(msg(R.string.login_successful_without_username)) { activity.finish() }
                }
                result is ApiCallAuthError -> alert(msg(R.string.login_login_data_incorrect))
                result is ApiCallFailure -> alert(msg(R.string.common_no_connection_to_server))
            }
        }
    }
}
