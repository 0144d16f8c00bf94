/*
 * Defines each kind of tour list the UI can show. Each kind pairs suspending loaders, run with a
 * ListLoadingParameters receiver, with resource ids for its title and its empty-list message. A
 * screen rebuilds the type from a Bundle via fromBundle, then calls whichever loader is non-null.
 * The type travels between screens as its enum name under a single key.
 */
package com.selvivan.tour.ui.lists

import android.content.Intent
import android.os.Bundle
import com.selvivan.R
import com.selvivan.http.ApiCallResult
import com.selvivan.http.ApiCallSuccess
import com.selvivan.tour.FullTourPoint
import com.selvivan.tour.NearToursListRadius
import com.selvivan.tour.PersistentTourData
import com.selvivan.tour.Tour
import com.selvivan.tour.TourHistory
import com.selvivan.tour.TourListSortOrder
import com.selvivan.tour.TourPointHistory
import com.selvivan.tour.TourSearchResult

/**
 * Every loader is nullable and FULLTEXT_SEARCH sets loadTours to null, so callers must check which
 * loader a type provides before invoking it.
 */
enum class ListType(
    val loadTours: (suspend ListLoadingParameters.() -> ApiCallResult<out List<Tour>>)?,
    val emptyMessageTextId: Int,
    val titleId: Int,

    val loadTourPoints: (suspend ListLoadingParameters.() -> ApiCallResult<out List<FullTourPoint>>)? = null,

    /**
     * Allows search with parameters such as fulltext search.
     */
    val searchForTours: (suspend ListLoadingParameters.() -> ApiCallResult<TourSearchResult>)? = null
) {

    /**
     * Both loaders force-unwrap center, so this type throws unless the parameters carry a center;
     * a missing radius or sort order falls back to its default.
     */
    NEAR_TOURS(
        loadTours = {
            apiAccess.loadToursAround(
                point = center!!,
                radius = radius ?: NearToursListRadius.default,
                sortOrder = sortOrder ?: TourListSortOrder.default,
                from = from,
                limit = limit
            )
        },
        emptyMessageTextId = R.string.guidelist_nearby_guides_empty,
        titleId = R.string.nearby_guides_title,
        loadTourPoints = {
            apiAccess.getTourPointsNear(
                point = center!!,
                from = from,
                limit = limit
            )
        }
    ),
    NEWEST_TOURS(
        loadTours = { apiAccess.loadNewestTours(from, limit) },
        emptyMessageTextId = R.string.guidelist_no_new_guides,
        titleId = R.string.home_new_guides
    ),
    POPULAR_TOURS(
        loadTours = { apiAccess.loadMostPopularTours(from, limit) },
        emptyMessageTextId = R.string.guidelist_no_popular_guides,
        titleId = R.string.home_popular_guides
    ),
    /**
     * Tours and tour points come from their history objects, with limit passed as count.
     */
    LAST_VIEWED(
        loadTours = {
            TourHistory.getHistory(
                from = from,
                count = limit,
                apiAccess = apiAccess
            )
        },
        emptyMessageTextId = R.string.history_guides_empty,
        titleId = R.string.home_history,
        loadTourPoints = {
            TourPointHistory.getHistory(
                from = from,
                count = limit,
                apiAccess = apiAccess
            )
        }
    ),
    MY_TOURS(
        { apiAccess.getMyTours(from, limit) },
        emptyMessageTextId = R.string.guidelist_own_guides_empty,
        titleId = R.string.own_guides_title
    ),
    /**
     * Makes the same newest-tours call as NEWEST_TOURS and differs only in its text resources.
     */
    ALL_TOURS(
        loadTours = { apiAccess.loadNewestTours(from, limit) },
        emptyMessageTextId = R.string.guidelist_no_all_guides,
        titleId = R.string.guidelist_all_guides
    ),
    LIKED_TOURS(
        loadTours = { apiAccess.loadLikedTours(from, limit) },
        emptyMessageTextId = R.string.guidelist_no_liked_guides,
        titleId = R.string.guidelist_liked_guides
    ),
    /**
     * A null query is searched as an empty string rather than rejected.
     */
    FULLTEXT_SEARCH(
        loadTours = null,
        emptyMessageTextId = R.string.fulltext_search_no_results,
        titleId = R.string.fulltext_search_title,
        searchForTours = {
            val query = this.query ?: ""
            apiAccess.fullTextSearchForTours(from, limit, query)
        }
    ),
    /**
     * Wraps locally saved tours in ApiCallSuccess, so this loader returns a success result unless
     * the load itself throws.
     */
    DOWNLOADED_TOURS(loadTours = {
        ApiCallSuccess(
            PersistentTourData.loadExplicitlySavedTours(
                context = apiAccess.context,
                from = from,
                maxItems = limit
            )
        )
    }, emptyMessageTextId = R.string.guidelist_downloaded_guides_empty, titleId = R.string.downloaded_guides_title);

    fun putIntoBundle(bundle: Bundle) {
        bundle.putString(PARAMETER_NAME, name)
    }

    fun putIntoIntent(intent: Intent) {
        intent.putExtra(PARAMETER_NAME, name)
    }

    /**
     * Returns a new Bundle holding only this type's name, ready to pass as fragment arguments.
     */
    fun getArgsForFragment(): Bundle {
        val bundle = Bundle()
        putIntoBundle(bundle)
        return bundle
    }

    companion object {
        /**
         * The same key is used for bundles and intent extras, so either can be read back by name.
         */
        const val PARAMETER_NAME = "listType"

        /**
         * A missing key yields NEAR_TOURS, but a name that matches no constant makes valueOf throw
         * IllegalArgumentException.
         */
        fun fromBundle(bundle: Bundle): ListType {
            val listTypeName = bundle.getString(PARAMETER_NAME)
            return valueOf(listTypeName ?: NEAR_TOURS.name)
        }
    }


}
