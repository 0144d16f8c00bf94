/*
 * Carries the inputs for one list page request: offset and page size, optional center, radius,
 * sort order and query, plus API access.
 */
package com.selvivan.tour.ui.lists

import com.selvivan.geodata.GeoPoint
import com.selvivan.http.GMApiAccess
import com.selvivan.tour.NearToursListRadius
import com.selvivan.tour.TourListSortOrder

data class ListLoadingParameters(
	val from : Int,
	val limit : Int,

	val center : GeoPoint?,
	val radius : NearToursListRadius?,

	val sortOrder : TourListSortOrder?,
	val query : String?,

	val apiAccess : GMApiAccess

)
