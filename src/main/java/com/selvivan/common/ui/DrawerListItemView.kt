/*
 * Renders one navigation drawer row. setItem looks up the entry by position in the fragment's
 * drawerItems and sets its title from the drawer state. When the app variant enables icons, a
 * tinted icon is placed left of the title; otherwise fixed padding is used instead.
 */
package com.selvivan.common.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.selvivan.R
import com.selvivan.common.DrawableUtil
import com.selvivan.databinding.DrawerListItemViewBinding

class DrawerListItemView(private val drawerFragment: NavigationDrawerFragment) : RelativeLayout(drawerFragment.activity as Context, null), BaseViewGroup {

	override fun viewGroup(): ViewGroup {
		return this
	}

	/**
	 * Inflated at construction with this view as parent, so the row's content lives inside this
	 * RelativeLayout.
	 */
	val binding = DrawerListItemViewBinding.inflate(this.inflater, this)

	fun setItem(position: Int) {
		val item = drawerFragment.drawerItems[position]
		// Throws if the position holds a non-item entry, so callers must pass only item positions.
		item as NavigationDrawerFragment.DrawerEntry.DrawerItem
		binding.title.text = item.title(drawerFragment.drawerState)

		if (appVariant.showIconsInNavigationDrawer) {
			if (item.icon != null) {
				val icon = DrawableUtil.tintDrawable(resources, R.color.icon_light, item.icon)
				// setCompoundDrawables draws nothing without bounds, so they are set to the icon's
				// intrinsic size.
				icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
				binding.title.setCompoundDrawables(icon, null, null, null)
				binding.title.setPadding(0, dipToFullPixels(12), 0, dipToFullPixels(12))
			} else {
				// Removes any icon left by an earlier setItem call on this view.
				binding.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
				setPaddingForItemWithoutIcon()
			}
		} else {
			setPaddingForItemWithoutIcon()
		}
	}

	private fun setPaddingForItemWithoutIcon() {
		binding.title.setPadding(dipToFullPixels(30), dipToFullPixels(15), 0, dipToFullPixels(15))
	}
}
