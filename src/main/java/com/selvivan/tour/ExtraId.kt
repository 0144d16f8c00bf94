package com.selvivan.tour

import com.selvivan.common.Id

/**
 * Unique identifier of an extra.
 */
class ExtraId(value: String) : Id(value)
