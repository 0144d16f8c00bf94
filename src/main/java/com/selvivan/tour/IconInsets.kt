/*
 * Holds one integer inset for each side of an icon.
 */
package com.selvivan.tour

data class IconInsets(val left: Int, val right: Int, val top: Int, val bottom: Int)
