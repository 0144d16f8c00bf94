/*
 * Pairs a minimum and a maximum zoom level as integers.
 */
package com.selvivan.tour

data class MinAndMaxZoom(val minZoom: Int, val maxZoom: Int)
