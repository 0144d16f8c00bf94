/*
 * Dialog fragment that starts a registration by email. It prefills an address still pending from
 * an earlier attempt, rejects a blank one and otherwise calls apiAccess.register behind a spinner.
 * On success it records the address as pending, so reopening the dialog shows it again, and
 * finishes the activity after the confirmation alert. On error it shows the error text and stays
 * open.
 */
package com.selvivan.user.ui

import android.os.Bundle
import android.view.View
import com.selvivan.R
import com.selvivan.common.ui.BaseDialogFragment
import com.selvivan.databinding.RegistrationDialogBinding

class RegistrationFragment : BaseDialogFragment<RegistrationDialogBinding>(
    RegistrationDialogBinding::inflate
) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = requireDialog()
        dialog.setTitle(msg(R.string.login_register))

        val pendingEmail = loginData.registrationPendingEmail
        // Without a pending email the field keeps its layout default.
        if (pendingEmail != null)
            binding.email.setText(pendingEmail)

        binding.ok.setOnClickListener {
            val email = binding.email.text.toString()
            if (email.isBlank()) {
                alert(msg(R.string.login_email_required))
            } else {
                performRegistration(email)
            }
        }
        binding.cancel.setOnClickListener { dismiss() }
    }

    private fun performRegistration(email: String) {
        performApiCallShowingSpinnerDialog(
            message = msg(R.string.login_registration_is_performed),
            apiCall = { apiAccess.register(email) },
            onSuccess = {
                preferences.setRegistrationPending(email)
                val message = msg(R.string.login_registration_email_sent)
                alert(message) { activity().finish() }
            },
            onError = { alert(it.errorAsString) }
        )
    }
}
