/*
 * Holds one distance sample in meters with its timestamp in milliseconds.
 */
package com.selvivan.autoplay

data class DistanceAtTime(val distanceInMeters: Double, val timeInMillis: Long)
