/*
 * Shows a progress spinner dialog through a FragmentManager, tracked under a fixed tag. show
 * removes any spinner found under that tag, then adds a new fragment whose message and cancelable
 * flag travel in its arguments. onCreateDialog reads these back to build the dialog, and
 * hideSpinnerIfPresent removes the spinner when work ends.
 */
package com.selvivan.common.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selvivan.common.Logging

class SpinnerDialogFragment(val cancelListener: (DialogInterface) -> Unit = {}) : DialogFragment() {
    companion object: Logging {
        private const val TAG = "spinnerDialog"
        private const val MESSAGE_KEY = "message"
        private const val CANCELABLE_KEY = "cancelable"

        fun show(
            message: String,
            cancelable: Boolean,
            fragManager: FragmentManager,
            cancelListener: (DialogInterface) -> Unit = {}
        ): SpinnerDialogFragment {
            // The earlier spinner's removal is queued, so it may still be attached while the new
            // one is added.
            hideSpinnerIfPresent(fragManager)
            val spinnerDialogFragment = SpinnerDialogFragment(cancelListener).apply {
                arguments = bundleOf(
                    MESSAGE_KEY to message, CANCELABLE_KEY to cancelable
                )
            }
            fragManager.beginTransaction().apply {
                add(spinnerDialogFragment, TAG)
                // Commits synchronously so the fragment is attached when returned, and allows
                // state loss to match hideSpinner.
                commitNowAllowingStateLoss()
            }
            return spinnerDialogFragment
        }

        private fun hideSpinner(spinner: Fragment, fm: FragmentManager) {
            // The commit is asynchronous, so the fragment may still be found by tag until the
            // transaction runs; like show, it allows state loss, as work may end after the
            // activity saved its state.
            fm.beginTransaction().remove(spinner).commitAllowingStateLoss()
        }

        fun hideSpinnerIfPresent(fm: FragmentManager) {
            val spinner = fm.findFragmentByTag(TAG)
            if (spinner != null)
                hideSpinner(spinner, fm)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val message = arguments?.getString(MESSAGE_KEY)
        // Without arguments, cancelable defaults to true and message is null.
        val cancelable = arguments?.getBoolean(CANCELABLE_KEY) ?: true
        // Empty title; indeterminate true gives a spinning indicator, and cancelListener runs when
        // a cancelable dialog is cancelled.
        return ProgressDialog.show(activity, "", message, true, cancelable, cancelListener)
    }

}
