package com.selvivan.common.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

interface BaseFragment : BaseView {
    override val fragmentActivity: FragmentActivity get() {
        // Throws if the fragment is not attached to an activity, so call only between attach and
        // detach.
        return thisFragment().requireActivity()
    }

    fun layoutInflater(): LayoutInflater {
        return activity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * When implementing [BaseFragment], pretty much the only external object
     * this interface needs is the fragment implementing this interface.
     */
    fun thisFragment(): Fragment

    fun baseActivity(): BaseActivity {
        // Throws ClassCastException when the host activity is not a BaseActivity.
        return fragmentActivity as BaseActivity
    }

    fun <V : View> findView(id: Int): V {
        return findViewById(id)
    }

    fun <V : View> findViewById(id: Int): V {
        // Valid only while the fragment has a view; the !! turns a missing id into an exception
        // instead of a null.
        return thisFragment().requireView().findViewById<V>(id)!!
    }
}
