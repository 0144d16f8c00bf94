/*
 * Exposes the FullTourPoint constructor as a function value that maps a JsonField.
 */
package com.selvivan.tour

import com.selvivan.json.JsonField

internal val jsonToTourPoint: (JsonField) -> FullTourPoint = { FullTourPoint(it) }
