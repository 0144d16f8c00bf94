/*
 * Collects a feedback message, plus name and email when login is incomplete, and sends it through
 * apiAccess behind a spinner dialog. onCreate hides the name and email fields while the observed
 * login data is complete, and wires the submit button to submitForm. A success alert closes the
 * activity. Pressing back while any field has text asks for confirmation before leaving.
 */
package com.selvivan.common.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone

import com.selvivan.R
import com.selvivan.databinding.FeedbackBinding

class FeedbackActivity : BaseActivity() {

    private lateinit var binding: FeedbackBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setContentViewFromBinding(FeedbackBinding::inflate)

        // Runs again on each login change, so the fields reappear if login becomes incomplete.
        preferences.loginLiveData.observe(this) { loginData ->
            val isLoggedIn = loginData.isComplete()
            binding.feedbackName.isGone = isLoggedIn
            binding.feedbackEmail.isGone = isLoggedIn
        }

        binding.feedbackSubmit.setOnClickListener { submitForm() }
    }

    private fun submitForm() {
        val name = binding.feedbackName.nonEmptyString()
        val email = binding.feedbackEmail.nonEmptyString()
        val message = binding.feedbackMessage.nonEmptyString()

        // Every check runs before the send decision, so all invalid fields show their errors at
        // once.
        var hasError = false

        // When logged in, name and email are not checked and may reach sendFeedback as null.
        if (!loginData.isComplete()) {
            if (name == null) {
                binding.feedbackName.error = msg(R.string.feedback_may_not_be_empty)
                hasError = true
            }
            if (email == null) {
                binding.feedbackEmail.error = msg(R.string.feedback_may_not_be_empty)
                hasError = true
            } else {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    binding.feedbackEmail.error = msg(R.string.feedback_not_a_valid_email)
                    hasError = true
                }
            }
        }
        if (message == null) {
            binding.feedbackMessage.error = msg(R.string.feedback_may_not_be_empty)
            hasError = true
        }

        if (!hasError) {
            // Narrows message to non-null for the lambda; a null message would already have set
            // hasError.
            if (message != null) {
                performApiCallShowingSpinnerDialog(
                    message = msg(R.string.feedback_sending),
                    apiCall = { apiAccess.sendFeedback(name, email, message) },
                    onSuccess = {
                        alert(msg(R.string.feedback_success)) { finish() }
                    }
                )
            }
        }
    }

    /**
     * Whitespace-only text counts as empty: "  " gives null, while " hi " is returned untrimmed.
     */
    private fun EditText.nonEmptyString(): String? =
        if (text.isBlank()) null else text.toString()

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // When a dialog is shown, leaving waits for its Discard button; with all fields blank the
        // activity closes at once.
        if (!confirmLeaveActivity { super.onBackPressed() }) {
            super.onBackPressed()
        }
    }

    private fun confirmLeaveActivity(doLeave: () -> Unit): Boolean {
        return if (binding.feedbackName.text.isNotBlank() || binding.feedbackEmail.text.isNotBlank() || binding.feedbackMessage.text.isNotBlank()) {
            // The dialog cannot be cancelled, so only Discard or Continue closes it, and Continue
            // keeps the form.
            AlertDialog.Builder(this)
                .setMessage(msg(R.string.feedback_really_discard))
                .setCancelable(false)
                .setPositiveButton(msg(R.string.feedback_discard)) { _, _ -> doLeave() }
                .setNegativeButton(msg(R.string.feedback_continue), null)
                .show()
            true
        } else {
            false
        }
    }

    companion object {
        fun show(context: Context) {
            context.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }
}
