/*
 * Exposes Tour.fromJson as a function value that maps a JsonField.
 */
package com.selvivan.tour

import com.selvivan.json.JsonField

internal val jsonToTour: (JsonField) -> Tour = { Tour.fromJson(it) }
