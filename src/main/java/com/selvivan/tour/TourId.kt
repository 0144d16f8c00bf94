/*
 * Typed identifier for tours, wrapping a string value via Id.
 */
package com.selvivan.tour

import com.selvivan.common.Id

class TourId(value: String) : Id(value)
