package com.selvivan.common.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import com.selvivan.databinding.NavigationDrawerFragmentBinding

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Adapts NavigationDrawerFragmentBinding.inflate to a three-argument function so callers can pass
 * it where a (LayoutInflater, ViewGroup?, Boolean) factory is expected.
 */
private object InflateNavigationDrawerFragmentBinding : FunctionReferenceImpl(
    3,
    NavigationDrawerFragmentBinding::class.java,
    "inflate",
    "inflate(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)Lcom/selvivan/databinding/NavigationDrawerFragmentBinding;",
    0
), Function3<LayoutInflater, ViewGroup?, Boolean, NavigationDrawerFragmentBinding> {

    /**
     * Arguments are forwarded unchanged; parent may be null, and attachToParent decides whether
     * the inflated root joins parent.
     */
    override fun invoke(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NavigationDrawerFragmentBinding {
        return NavigationDrawerFragmentBinding.inflate(inflater, parent, attachToParent)
    }
}
