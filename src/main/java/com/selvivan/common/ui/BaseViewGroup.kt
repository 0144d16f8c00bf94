/*
 * Gives a view backed by a ViewGroup its hosting activity, a layout inflater and view lookup, all
 * derived from the viewGroup() that implementers supply. The activity comes from casting the
 * group's context, so the cast fails unless that context is a BaseActivity.
 */
package com.selvivan.common.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

interface BaseViewGroup : BaseView {
	fun viewGroup(): ViewGroup
	override fun activity(): BaseActivity = fragmentActivity
	override val fragmentActivity: BaseActivity
		get() = viewGroup().context as BaseActivity
	val inflater: LayoutInflater
		get() = viewGroup().context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
	/**
	 * A non-null root means the layout is attached into viewGroup(), and the returned View is the
	 * group itself rather than the inflated child.
	 */
	fun inflateLayout(@LayoutRes layoutId: Int): View = inflater.inflate(layoutId, viewGroup())
	fun<T: View> findView(@IdRes id: Int) : T {
		return viewGroup().findViewById<T>(id)
	}
}
