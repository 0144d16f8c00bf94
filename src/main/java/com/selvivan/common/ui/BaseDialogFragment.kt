/*
 * Base dialog fragment that builds its view binding with the inflate function given to its
 * constructor. It creates the binding in onCreateView and drops it in onDestroyView.
 */
package com.selvivan.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

open class BaseDialogFragment<T: ViewBinding>(val inflateBinding: (inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) -> T) : DialogFragment(), BaseFragment {

    private var _binding: T? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    protected val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        // attachToParent is false because the fragment machinery attaches the returned root
        // itself.
        _binding = inflateBinding(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun thisFragment(): Fragment = this
}
