/*
 * Supplies a fragment base that inflates a view binding through the given factory and creates a
 * LocationUtil when the view is built. The binding is readable only between onCreateView and
 * onDestroyView.
 */
package com.selvivan.common.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import com.selvivan.geodata.LocationUtil

abstract class BaseFragmentWithLocationProvider<T : ViewBinding>(
    val inflateBinding: (
        LayoutInflater, ViewGroup?, Boolean
    ) -> T,
) : Fragment(), BaseFragment {
    private var _binding: T? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!
    protected lateinit var locationUtil: LocationUtil

    override fun thisFragment(): Fragment = this

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Reassigned on each view creation; reading it earlier throws.
        locationUtil = LocationUtil.forFragment(this)
        // Passing false leaves attaching the root to container to the fragment framework.
        _binding = inflateBinding(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the destroyed views while the fragment itself may live on.
        _binding = null
    }
}
