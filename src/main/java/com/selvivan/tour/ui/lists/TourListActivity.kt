package com.selvivan.tour.ui.lists

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.activity.viewModels
import com.selvivan.R
import com.selvivan.common.ui.BaseActivity
import com.selvivan.databinding.TourListActivityBinding
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.GeoRect
import com.selvivan.map.GeoCodeResult
import com.selvivan.map.ui.MapActivity
import com.selvivan.tour.NearToursListRadius

/**
 * list of [ListType]
 */
class TourListActivity : BaseActivity() {

    /**
     * Holds the current list settings; init replaces them wholesale on every create or new intent.
     */
    private val model: TourListViewModel by viewModels()
    private lateinit var binding: TourListActivityBinding
    private var copyrightText: String? = null
    private var copyrightLink: String? = null
    /**
     * Stays null until onCreateOptionsMenu has run, so a setMenuItemsVisibility call from an
     * earlier init changes nothing for this item.
     */
    private var copyrightMenuItem: MenuItem? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = setContentViewFromBinding(TourListActivityBinding::inflate)
        init()
    }

    /**
     * Each branch opens a transaction only when its own fragment is missing, so a fragment
     * restored after recreation is kept as is. The other two tags are removed so they don't stay
     * stacked in the same container.
     */
    private fun setupCorrectFragmentForListType(
        listType: ListType,
        parent: ViewGroup
    ) {
        val tourFragment =
            supportFragmentManager.findFragmentByTag(TOUR_FRAGMENT_TAG)
        val tourAndStationFragment =
            supportFragmentManager.findFragmentByTag(TOUR_AND_STATION_FRAGMENT_TAG)
        val tourSearchResultFragment =
            supportFragmentManager.findFragmentByTag(TOUR_SEARCH_RESULT_FRAGMENT_TAG)
        // searchForTours is checked first, so it wins even when loadTourPoints is also set.
        if (listType.searchForTours != null) {
            if (tourSearchResultFragment == null) {
                supportFragmentManager
                    .beginTransaction()
                    .apply {
                        if (tourAndStationFragment != null)
                            remove(tourAndStationFragment)
                        if (tourFragment != null)
                            remove(tourFragment)
                        add(
                            parent.id,
                            TourSearchResultFragment(),
                            TOUR_SEARCH_RESULT_FRAGMENT_TAG
                        )
                    }.commit()
            }
        } else if (listType.loadTourPoints == null) {
            if (tourFragment == null) {
                supportFragmentManager
                    .beginTransaction()
                    .apply {
                        if (tourAndStationFragment != null)
                            remove(tourAndStationFragment)
                        if (tourSearchResultFragment != null)
                            remove(tourSearchResultFragment)
                        add(parent.id, TourListFragment(), TOUR_FRAGMENT_TAG)
                    }.commit()
            }
        } else { //loadTourPoints != null
            if (tourAndStationFragment == null) {
                supportFragmentManager
                    .beginTransaction()
                    .apply {
                        if (tourFragment != null)
                            remove(tourFragment)
                        if (tourSearchResultFragment != null)
                            remove(tourSearchResultFragment)
                        add(
                            parent.id,
                            TourAndStationListsFragment(),
                            TOUR_AND_STATION_FRAGMENT_TAG
                        )
                    }.commit()
            }
        }
    }

    /**
     * A reference location is built only when both the lat and lng extras exist; otherwise it is
     * null, and the map button and map menu item stay hidden.
     */
    private fun init() {
        val params = getIntentParameters()
        val referenceLocation = if (params.containsKey(LATITUDE_PARAM) && params.containsKey(
                LONGITUDE_PARAM
            )
        ) {
            val center = GeoPoint(params.getDouble(LATITUDE_PARAM), params.getDouble(LONGITUDE_PARAM))
            // A missing reference point name falls back to MAP_CENTER; an unknown name makes
            // valueOf throw.
            val referencePoint = params.getString(REFERENCE_POINT_PARAM)?.let { NearGuidesReferencePoint.valueOf(it) }
                ?: NearGuidesReferencePoint.MAP_CENTER
            val location = params.getString(LOCATION_PARAM)
            val bounds = GeoRect.fromBundleAsJson(BOUNDS, params)
            ReferenceLocation(
                center = center,
                referencePoint = referencePoint,
                locationAsString = location,
                bounds = bounds
            )
        } else null
        // sortOrder is taken from the current model state, so a new intent keeps the chosen order.
        // The radius comes from the bounds, or a default when there is no reference location or no
        // bounds.
        val newState = TourListSettings(
            listType = ListType.fromBundle(params),
            referenceLocation = referenceLocation,
            radius = NearToursListRadius.fromBoundsOrDefault(referenceLocation?.bounds),
            sortOrder = model.current.sortOrder,
            query = params.getString(QUERY_PARAM)
        )
        copyrightText = params.getString(COPYRIGHT_TEXT)
        copyrightLink = params.getString(COPYRIGHT_LINK)
        val listType = newState.listType
        setupCorrectFragmentForListType(listType, binding.fragmentsParent)
        setTitle(newState.listType.titleId)

        // The lambda ignores the previous state and returns the freshly built settings.
        model.update { newState }
        setMenuItemsVisibility()
    }

    /**
     * With SINGLE_TOP, a running instance gets the new intent here instead of being recreated. The
     * stored intent is swapped before init parses the extras again.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        init()
    }

    override fun shouldShowSearchButton() = true
    /**
     * Matches the map menu item rule in setMenuItemsVisibility: both depend on a known center.
     */
    override fun shouldShowMapButton() = model.current.referenceLocation?.center != null
    /**
     * Does nothing without a center; the bounds are passed along when present.
     */
    override fun showMap() {
        model.current.referenceLocation?.center?.let {
            MapActivity.show(
                this,
                it,
                null,
                model.current.referenceLocation?.bounds
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.near_guides_menu, menu)
        copyrightMenuItem = menu.findItem(R.id.near_guides_menu_copyright)
        setMenuItemsVisibility()
        return true
    }

    private fun setMenuItemsVisibility() {
        copyrightMenuItem?.isVisible = copyrightText != null
        mapMenuItem?.isVisible = model.current.referenceLocation?.center != null
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val superResult = super.onOptionsItemSelected(menuItem)
        return when (menuItem.itemId) {
            R.id.near_guides_menu_copyright -> {
                copyrightText?.let {
                    // An empty string stands in for the link when no link extra was given.
                    GeoCodeResult.showCopyrightDialog(
                        it,
                        copyrightLink ?: "",
                        this.activity()
                    )
                }
                true
            }
            else -> superResult
        }
    }


    /**
     * Extra keys shared by the intent builders below and the parsing in init; both sides must use
     * the same strings.
     */
    companion object {
        private const val TOUR_FRAGMENT_TAG = "tourList"
        private const val TOUR_AND_STATION_FRAGMENT_TAG = "tourAndStationList"
        private const val TOUR_SEARCH_RESULT_FRAGMENT_TAG = "tourSearchResult"
        private const val LATITUDE_PARAM = "lat"
        private const val LONGITUDE_PARAM = "lng"
        private const val REFERENCE_POINT_PARAM = "referencePoint"
        private const val LOCATION_PARAM = "location"
        private const val QUERY_PARAM = "query"
        private const val BOUNDS = "bounds"
        private const val COPYRIGHT_TEXT = "copyrightText"
        private const val COPYRIGHT_LINK = "copyrightLink"

        fun show(context: Context, type: ListType) {
            context.startActivity(createIntent(context, type))
        }

        private fun createIntent(context: Context, type: ListType): Intent {
            val intent = Intent(context, TourListActivity::class.java)
            // REORDER_TO_FRONT brings an existing instance forward. SINGLE_TOP then delivers the
            // intent to onNewIntent when that instance is on top.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            // Read back in init through ListType.fromBundle.
            type.putIntoIntent(intent)
            return intent
        }

        /**
         * opens the activity showing tour lists near some location
         * @param reference the location
         */
        fun showNearTours(
            activity: Context,
            reference: GeoPoint,
            referenceType: NearGuidesReferencePoint,
            name: String? = null,
            bounds: GeoRect? = null,
            copyrightText: String? = null,
            copyrightLink: String? = null
        ) {
            // lat, lng and the reference type are always written, so init always builds a
            // reference location for these lists. Optional values are added only when non-null, so
            // init reads them back as null.
            val intent = createIntent(activity, ListType.NEAR_TOURS)
            intent.putExtra(LATITUDE_PARAM, reference.lat)
            intent.putExtra(LONGITUDE_PARAM, reference.lng)
            intent.putExtra(REFERENCE_POINT_PARAM, referenceType.name)
            name?.let { intent.putExtra(LOCATION_PARAM, it) }
            // Stored as compact JSON under the key that GeoRect.fromBundleAsJson reads in init.
            bounds?.let { intent.putExtra(BOUNDS, it.toJson().toCompactJsonString()) }
            copyrightText?.let { intent.putExtra(COPYRIGHT_TEXT, it) }
            copyrightLink?.let { intent.putExtra(COPYRIGHT_LINK, it) }
            activity.startActivity(intent)
        }

        fun showFullTextSearchResult(context: Context, query: String) {
            // init reads the query into TourListSettings.query; no location extras are added, so
            // the map button stays hidden.
            val intent = createIntent(context, ListType.FULLTEXT_SEARCH)
            intent.putExtra(QUERY_PARAM, query)
            context.startActivity(intent)
        }
    }
}
