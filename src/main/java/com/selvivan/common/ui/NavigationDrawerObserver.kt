/*
 * Adapts a plain function into a LiveData observer that forwards each value.
 */
package com.selvivan.common.ui

import androidx.lifecycle.Observer

private class NavigationDrawerObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) = function(value)
}
