/*
 * Base screen for the app's activities. It wraps every layout passed to setContentView or
 * setContentViewFromBinding in a navigation-drawer frame, adds the drawer fragment and toggle, and
 * then looks up the header view. The shared options menu offers a search that geocodes a city or
 * falls back to keyword search, with recent-search suggestions, plus map and player buttons. The
 * player icon follows the audio player state through LiveData. The companion object records which
 * activity is resumed and whether the last resumed one was the map. The content view must be set
 * before the menu is created, and a recreated menu replaces the observers of the previous one.
 */
package com.selvivan.common.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.NavUtils
import androidx.core.app.TaskStackBuilder
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.viewbinding.ViewBinding
import com.selvivan.R
import com.selvivan.audioplayer.AudioPlayerService
import com.selvivan.common.DrawableUtil
import com.selvivan.common.Logging
import com.selvivan.common.NotificationPermissionWrapper
import com.selvivan.geodata.GeoPoint
import com.selvivan.geodata.LocationUtil
import com.selvivan.map.GeoCodeResult
import com.selvivan.map.GeoCodeResultItem
import com.selvivan.map.ui.MapActivity
import com.selvivan.purchase.PaidToursSynchronizer
import com.selvivan.purchase.PurchasesSynchronizer
import com.selvivan.tour.PointWithTour
import com.selvivan.tour.Tour
import com.selvivan.tour.ui.details.TourPointDetailsActivity
import com.selvivan.tour.ui.lists.NearGuidesReferencePoint
import com.selvivan.tour.ui.lists.TourListActivity
import kotlinx.coroutines.launch

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Looked up by id after each content view is set and again on every resume. The full-screen
     * error and spinner helpers do nothing else when it is null, except that the error falls back
     * to a dialog.
     */
    var headerView: HeaderView? = null
    open val isMapActivity = false
    var searchMenuItem: MenuItem? = null
    var mapMenuItem: MenuItem? = null
    var playerMenuItem: MenuItem? = null
    /**
     * The derived player-state LiveData that is currently observed. It is kept so the next
     * observeAudioPlayer call can detach it before observing a new one.
     */
    private var playerStateObserved: LiveData<Boolean>? = null

    /**
     * Tinted only once, on first use by updatePlayerIcon, and reused afterwards.
     */
    private val headPhonesActiveDrawable by lazy {
        DrawableUtil.tintDrawable(resources, R.color.headphones_active, R.drawable.ic_headset_white_24dp)
    }

    /**
     * Both drawer fields are replaced each time a content view is set through
     * setContentViewWithSurroundingDrawer.
     */
    var drawerLayout: DrawerLayout? = null
    var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Assigned in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var notificationPermissionWrapper: NotificationPermissionWrapper

    lateinit var locationUtil: LocationUtil

    /** The property form of [getIntentParameters], as most activities read it. */
    @get:JvmName("intentParameters") // beside BaseView.getIntentParameters()
    val intentParameters: Bundle
        get() = getIntentParameters()

    /**
     * Subclass hook. When it returns true, the drawer toggle shows its drawer indicator instead of
     * the Up arrow.
     */
    open fun isHomeActivity() = false

    /**
     * Read only in onCreateOptionsMenu. With the default false the map item is hidden.
     */
    open fun shouldShowMapButton() = false

    /**
     * Read only in onCreateOptionsMenu. With the default false the search item is hidden and its
     * view is never set up.
     */
    open fun shouldShowSearchButton() = false

    /**
     * @return a thing from parameters in instance-state [Bundle] or activity parameters [Bundle]
     */
    fun <T> fromInstanceStateOrIntentParameters(instanceState: Bundle?, extractor: (Bundle) -> T): T {
        // Saved state wins, but a null result from it falls back to the intent parameters.
        // Example: after a restore where the extractor finds no id in the state bundle, the
        // intent's id is used.
        return if (instanceState != null) {
            extractor(instanceState) ?: extractor(intentParameters)
        } else {
            extractor(intentParameters)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Every item is looked up with !!, so common_menu must define the search, map and player
        // items.
        menuInflater.inflate(R.menu.common_menu, menu)
        searchMenuItem = menu.findItem(R.id.common_menu_search)
        if (shouldShowSearchButton()) {
            initSearchView(searchMenuItem!!)
        } else {
            searchMenuItem!!.isVisible = false
        }
        mapMenuItem = menu.findItem(R.id.common_menu_map)
        if (!shouldShowMapButton()) {
            mapMenuItem!!.isVisible = false
        }
        // Stored before observeAudioPlayer, because updatePlayerIcon writes to this field.
        playerMenuItem = menu.findItem(R.id.common_menu_player)
        // This observation starts here because playerMenuItem only exists once the menu is
        // created. Since the menu can be recreated, the observer of the previous menu goes first.
        observeAudioPlayer()
        return true
    }

    private fun initSearchView(searchItem: MenuItem) {
        // The action view must be an appcompat SearchView, or this cast throws.
        val searchView = searchItem.actionView as SearchView
        searchView.setIconifiedByDefault(false)
        val hint = msg(R.string.search_input_city)
        searchView.queryHint = hint

        val searchAutoCompleteTextView = searchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)
        // Seeded with a mutable copy of the stored recent searches, so the observer below can
        // clear and refill it.
        val searchHistoryAdapter = object : ArrayAdapter<String>(this@BaseActivity, R.layout.autosuggest_item, R.id.autosuggest_textview, preferences.getLastSearches().toMutableList()) {
            override fun getCount(): Int {
                // show at most five recent searches
                return super.getCount().coerceAtMost(5)
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // The side button only copies the suggestion into the field and puts the cursor at
                // its end, without searching. A tap on the text itself starts the search at once.
                view.findViewById<ImageButton>(R.id.autosuggest_take_item).setOnClickListener {
                    val text = getItem(position)
                    if (text != null) {
                        searchAutoCompleteTextView.setText(text)
                        searchAutoCompleteTextView.setSelection(text.length)
                    }
                }
                val textView = view.findViewById<TextView>(R.id.autosuggest_textview)
                textView.setOnClickListener {
                    val itemFromList = getItem(position)
                    if (itemFromList != null) {
                        performSearchForCityOrKeyword(itemFromList)
                    }
                }

                return view
            }
        }

        // Search history is observed so that a search recorded by performSearchForCityOrKeyword
        // updates the suggestions that are already shown; only the current menu's adapter is.
        preferences.lastSearchesLiveData.removeObservers(this)
        preferences.lastSearchesLiveData.observe(this) {
            searchHistoryAdapter.clear()
            searchHistoryAdapter.addAll(it)
        }

        searchAutoCompleteTextView.threshold = 0
        searchAutoCompleteTextView.setAdapter(searchHistoryAdapter)

        // Submitting clears focus and then searches. Returning false on text change leaves
        // filtering to the SearchView's default handling.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchView.clearFocus()
                performSearchForCityOrKeyword(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
    }

    /**
     * The system content container, which holds the drawer frame once a content view has been set.
     */
    val mainView: View
        get() = findViewById(android.R.id.content)

    fun setActionBarTitle(title: String) {
        supportActionBar?.setTitle(title)
    }

    fun showShareAction(subjectKey: Int, text: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, msg(subjectKey))
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(shareIntent)
    }

    /**
     * Subclasses that show a tour override this to share it. The default shares the app.
     */
    open fun shareTourOrApp() {
        shareApp()
    }

    fun shareApp() {
        showShareAction(R.string.common_share_app_subject, msg(R.string.common_share_app_text, appVariant.playStoreUrl()))
    }

    fun shareTour(tour: Tour?) {
        if (tour == null) {
            shareApp()
        } else {
            // A boolean resource chooses between the app's store link and the tour's own URL built
            // from serverData.
            val playStoreUrl = if (resources.getBoolean(R.bool.use_play_store_url_for_sharing)) appVariant.playStoreUrl() else tour.url(serverData)
            showShareAction(R.string.guidedetails_share_subject, msg(R.string.guidedetails_share_text, tour.title, playStoreUrl))
        }
    }

    /**
     * Up navigation always targets the home activity, whatever the manifest declares.
     */
    override fun getSupportParentActivityIntent() = getHomeActivityIntent()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle consumes the home click only while its drawer indicator is enabled,
        // which happens on the home activity.
        if (drawerToggle?.onOptionsItemSelected(item) == true) {
            return true
        }
        when (item.itemId) {
            // If Up would leave this task, the parent stack is rebuilt in a new task. Otherwise Up
            // behaves like Back.
            android.R.id.home -> if (NavUtils.shouldUpRecreateTask(this, supportParentActivityIntent)) {
                val upTaskStack = TaskStackBuilder.create(this).run {
                    onCreateSupportNavigateUpTaskStack(this)
                    this
                }
                upTaskStack.startActivities()
            } else {
                onBackPressed()
            }
            R.id.common_menu_player -> headerView?.toggleBigPlayer()
            R.id.common_menu_map -> showMap()
            else -> return false
        }
        return true
    }

    override val fragmentActivity: BaseActivity
        get() = this

    open fun showMap() {
        MapActivity.showWithLastLocation(this)
    }

    fun showDetailsForStation(station: PointWithTour) {
        startActivity(TourPointDetailsActivity.createIntentForMapOrDetails(this, station.tourWithPoints, station.point))
    }

    fun showErrorAndFinishActivity(errorMsg: String) {
        // A local copy, so the null check holds against the mutable property.
        val headerView = headerView
        if (headerView != null) {
            headerView.showFullScreenError(errorMsg)
        } else {
            // Without a header there is no full-screen error view, so a dialog is shown and its
            // callback finishes the activity.
            alert(errorMsg) { finish() }
        }
    }

    fun showLoadingView(text: String) {
        headerView?.showFullScreenSpinner(text)
    }

    open fun currentlyDisplayedTourPoint(): PointWithTour? = null

    override fun onPause() {
        super.onPause()
        // Clearing here does not reset activityBefore or lastSeenActivityWasMap, because the
        // setter skips null.
        currentActivity = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The last resumed activity is kept only while it lives.
        if (activityBefore === this) activityBefore = null
    }

    override fun onResume() {
        super.onResume()
        // The header is looked up again because the content view may have been replaced since the
        // last resume.
        findAndSetHeaderView()
        currentActivity = this
        // Both synchronizers are started on every resume.
        PaidToursSynchronizer(this).synchronize()
        PurchasesSynchronizer(this).synchronize()
    }

    private fun updatePlayerIcon() {
        // Reads the service state directly instead of the emitted value, so the icon matches the
        // state at the moment of the call.
        if (AudioPlayerService.state.playingOrBuffering) {
            playerMenuItem?.icon = headPhonesActiveDrawable
        } else {
            playerMenuItem?.setIcon(loadDrawable(R.drawable.ic_headset_white_24dp))
        }
    }

    fun isCurrentTopActivity() = isCurrentActivity(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notificationPermissionWrapper = NotificationPermissionWrapper(this)
        locationUtil = LocationUtil.forActivity(this)
        // Enables the Up arrow. On the home activity the drawer toggle shows its drawer indicator
        // instead.
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun observeAudioPlayer() {
        // Mapping to a boolean and dropping repeats means the icon is only updated when the state
        // flips between playing or buffering and neither.
        val wrappedStateLiveData = AudioPlayerService.stateLiveData.map {
            it.playingOrBuffering
        }.distinctUntilChanged()

        // Without this, every menu recreation would add another observer for this lifecycle.
        playerStateObserved?.removeObservers(this)
        playerStateObserved = wrappedStateLiveData
        wrappedStateLiveData.observe(this) {
            updatePlayerIcon()
        }
    }

    private fun findHeaderView(): HeaderView = findViewById(R.id.header_view)

    private fun findAndSetHeaderView() {
        headerView = findHeaderView()
    }

    /**
     * Routes resource layouts into the drawer frame's content area instead of making them the root
     * view.
     */
    override fun setContentView(layoutResID: Int) {
        removeOldContentIfNeeded()
        setContentViewWithSurroundingDrawer { rootView ->
            layoutInflater.inflate(layoutResID, rootView, true)
        }
    }

    protected fun <T : ViewBinding?> setContentViewFromBinding(inflate: (LayoutInflater, ViewGroup?, Boolean) -> T): T {
        removeOldContentIfNeeded()
        // Filled in by the lambda. If inflation throws, the error is only logged inside
        // setContentViewWithSurroundingDrawer, so the binding stays null and the !! below throws.
        var binding: T? = null
        setContentViewWithSurroundingDrawer { rootView ->
            binding = inflate(layoutInflater, rootView, true)
        }
        return binding!!
    }

    private fun removeOldContentIfNeeded() {
        // Drops the stale reference so nothing reaches the old header before findAndSetHeaderView
        // runs on the new content.
        if (headerView != null) {
            headerView = null
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the indicator with the drawer's restored open or closed state, after the
        // superclass has finished the post-create work.
        drawerToggle?.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle?.onConfigurationChanged(newConfig)
    }

    @Suppress("DEPRECATION")
    private fun setContentViewWithSurroundingDrawer(inflateMainLayout: ((LinearLayout) -> Unit)) {
        // set content-view to drawer-layout
        layoutInflater.inflate(R.layout.navigation_drawer_frame, null).let { drawerFrame ->
            drawerLayout = drawerFrame.findViewById(R.id.drawer_layout)
            // The page layout is inflated into content_frame. A failure is logged, and the frame
            // is still installed, without that content.
            drawerFrame.findViewById<LinearLayout>(R.id.content_frame).let { contentFrame ->
                try {
                    inflateMainLayout(contentFrame)
                } catch (e: Throwable) {
                    logError("Error inflating layout", e)
                }
            }
            // This is the View overload, not the overridden resource-id one, so there is no
            // recursion.
            setContentView(drawerFrame)
        }

        findAndSetHeaderView()
        // The tag check keeps the content from being set a second time, or a restored fragment
        // after recreation, from adding a duplicate drawer fragment.
        if (supportFragmentManager.findFragmentByTag("navigationDrawerFragment") == null) {
            supportFragmentManager.beginTransaction().add(R.id.left_drawer, NavigationDrawerFragment(), "navigationDrawerFragment")
                .commitAllowingStateLoss()
        }
        val toggle = ActionBarDrawerToggle(this, drawerLayout, R.string.actionbar_open_drawer, R.string.actionbar_close_drawer)
        drawerToggle = toggle
        drawerLayout?.addDrawerListener(toggle)
        // Only the home activity shows the drawer indicator. Other screens keep the Up arrow.
        toggle.setDrawerIndicatorEnabled(isHomeActivity())
        drawerLayout?.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START)
    }

    private fun getHomeActivityIntent() = BaseMainActivity.getHomeActivityIntent(this)

    override fun activity() = this

    fun performSearchForCityOrKeyword(search: String) {
        // The search is recorded before the API call, so it is kept even if geocoding fails. The
        // observer in initSearchView then refreshes the shown suggestions.
        preferences.addLastSearch(search)
        performApiCallShowingSpinnerDialog(msg(R.string.search_searching_for_address), {
            apiAccess.geoCode(search)
        }) { result ->
            searchMenuItem?.collapseActionView()
            // When there are no geocode matches, the dialog is skipped and the keyword search
            // opens directly.
            if (result.items.isEmpty()) {
                // no places found - perform full-text-search
                TourListActivity.showFullTextSearchResult(activity(), search)
            } else {
                // Choice 0 is always the keyword search, and the geocode items follow it, offset
                // by one. With two matches there are three choices, and tapping index 2 opens
                // result.items[1].
                val choices = arrayOf(msg(R.string.search_for_keyword, search)) + result.items
                    .map {
                        it.fullName
                    }.toTypedArray()
                AlertDialog.Builder(baseContext())
                    .setTitle(msg(R.string.search_which_address))
                    .setItems(choices) { dialog, item ->
                        dialog.cancel()
                        if (item == 0) {
                            TourListActivity.showFullTextSearchResult(activity(), search)
                        } else {
                            showGeoCodeResult(result.items[item - 1], result)
                        }
                    }.create()
                    .show()
            }
        }
    }

    fun showNearGuidesAsList() {
        // The spinner stays up until the location callback. The work then runs in lifecycleScope,
        // which uses the main dispatcher and is cancelled when the activity is destroyed.
        popupSpinner(getString(R.string.home_currentPositionIsDetermined), true)
        locationUtil.requestLocation { result ->
            lifecycleScope.launch {
                hideSpinner()
                if (result.location != null) {
                    TourListActivity.showNearTours(activity(), GeoPoint(result.location), NearGuidesReferencePoint.CURRENT_LOCATION)
                } else if (!result.permissionDenied) {
                    alert(msg(R.string.nearby_guides_current_location_not_available))
                }
            }
        }
    }

    protected open fun showGeoCodeResult(item: GeoCodeResultItem, result: GeoCodeResult) {
        val point = item.center
        TourListActivity.showNearTours(
            activity = this,
            reference = point,
            referenceType = NearGuidesReferencePoint.CITY,
            name = item.shortName,
            bounds = item.bounds,
            copyrightText = result.copyrightText,
            copyrightLink = result.copyrightLink
        )
    }

    companion object: Logging {
        /**
         * A strong reference to the last resumed activity. It is cleared only in that activity's
         * onDestroy.
         */
        private var activityBefore: BaseActivity? = null
        /**
         * Stays unchanged while no activity is resumed, so it describes the most recently resumed
         * screen.
         */
        var lastSeenActivityWasMap = false
        var currentActivity: BaseActivity? = null
            set(value) {
                field = value
                // Null assignments from onPause keep lastSeenActivityWasMap and activityBefore
                // pointing at the last resumed activity, until onDestroy of that activity.
                if (value != null) {
                    lastSeenActivityWasMap = value is MapActivity
                    activityBefore = value
                }
            }

        fun isCurrentActivity(activity: Activity): Boolean {
            // Compares by identity, so the result is false once the activity has paused.
            return currentActivity === activity
        }
    }
}
