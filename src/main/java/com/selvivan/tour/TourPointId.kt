package com.selvivan.tour

import com.selvivan.common.Id

/**
 * Unique id of a [TourPoint].
 */
class TourPointId(value: String): Id(value) {

}
