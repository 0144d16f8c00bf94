/*
 * Exposes the generated binding's inflate as a three-argument function value for the drawer
 * layout.
 */
package com.selvivan.common.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import com.selvivan.databinding.NavigationDrawerFragmentBinding


internal object InflateNavigationDrawerFragmentBinding : Function3<LayoutInflater, ViewGroup?, Boolean, NavigationDrawerFragmentBinding> {

    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NavigationDrawerFragmentBinding {
        // Arguments pass through unchanged; nothing else happens here.
        return NavigationDrawerFragmentBinding.inflate(inflater, parent, attachToParent)
    }
}
