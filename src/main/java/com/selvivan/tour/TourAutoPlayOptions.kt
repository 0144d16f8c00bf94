/*
 * Holds two auto-play flags, both false by default, and converts them to and from JSON under key
 * names that toJson and fromJson share.
 */
package com.selvivan.tour

import com.selvivan.json.JsonBuilder
import com.selvivan.json.JsonField
import com.selvivan.json.JsonSerializable

data class TourAutoPlayOptions(val skipOneStationAllowed: Boolean = false,
    val leaveLinearModeOnReturn: Boolean = false
) : JsonSerializable {
    override fun toJson(): JsonBuilder = JsonBuilder()
            .f(SKIP_ONE_STATION_ALLOWED, skipOneStationAllowed)
            .f(LEAVE_LINEAR_MODE_ON_RETURN, leaveLinearModeOnReturn)

    companion object {

        private const val SKIP_ONE_STATION_ALLOWED = "skipOneStationAllowed"
        private const val LEAVE_LINEAR_MODE_ON_RETURN = "leaveLinearModeOnReturn"

        // Expects the same keys that toJson writes, so renaming a constant changes both directions
        // at once.
        fun fromJson(json: JsonField): TourAutoPlayOptions {
            return TourAutoPlayOptions(
                skipOneStationAllowed = json.field(SKIP_ONE_STATION_ALLOWED).asBoolean(),
                leaveLinearModeOnReturn = json.field(LEAVE_LINEAR_MODE_ON_RETURN).asBoolean()
            )
        }
    }
}
