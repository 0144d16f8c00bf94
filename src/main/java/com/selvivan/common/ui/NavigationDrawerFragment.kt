/*
 * Shows the app's navigation drawer as a ListView of section headings and clickable entries. The
 * companion object declares the entries in groups, each with a title function and an active
 * predicate; items also carry an action that runs against this fragment. A flat list built once is
 * filtered against a fresh DrawerState to give drawerItems, which the adapter reads by index.
 * onViewCreated must fill drawerItems before attaching the adapter, and a login observer rebuilds
 * the list whenever the stored user id changes.
 */
package com.selvivan.common.ui

import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.facebook.login.LoginManager
import com.google.android.material.snackbar.Snackbar
import com.selvivan.R
import com.selvivan.common.AppVariant
import com.selvivan.common.PreferencesStore
import com.selvivan.databinding.NavigationDrawerFragmentBinding
import com.selvivan.user.LoginData

class NavigationDrawerFragment : BaseFragmentWithLocationProvider<NavigationDrawerFragmentBinding>(
      InflateNavigationDrawerFragmentBinding
) {

   /**
    * Holds the entries currently shown. The adapter and the click handler index it directly, so it
    * must be assigned before the adapter is attached, and each replacement must be followed by
    * notifyDataSetChanged.
    */
   lateinit var drawerItems: List<DrawerEntry>

   /**
    * Uses two row types: sections are plain TextViews and items are DrawerListItemView rows.
    */
   val listAdapter = object : BaseAdapter() {

      // getItemViewType must return values from 0 up to this count minus one. ListView only passes
      // back a convertView of the same type, which keeps the casts in getView valid.
      override fun getViewTypeCount() = 2
      override fun getItemViewType(position: Int) =
            when (drawerItems[position]) {
               is DrawerEntry.DrawerItem -> 1
               is DrawerEntry.DrawerSection -> 0
            }

      override fun getCount() = drawerItems.size
      override fun getItem(pos: Int) = drawerItems[pos]
      // The id is the index into drawerItems, and the click listener relies on it instead of the
      // list position.
      override fun getItemId(pos: Int) = pos.toLong()

      // Reuses convertView when one is given, otherwise inflates or creates a new row. Section
      // titles are recomputed from a new DrawerState on every bind.
      override fun getView(pos: Int, convertView: View?, parent: ViewGroup) = pos.let {
         val entry = drawerItems[pos]
         when (entry) {
            is DrawerEntry.DrawerSection -> {
               (convertView as TextView?
                     ?: layoutInflater().inflate(R.layout.drawer_section, parent, false) as TextView)
                     .apply {
                        text = entry.title(drawerState)
                     }
            }
            is DrawerEntry.DrawerItem -> {
               (convertView as DrawerListItemView? ?: DrawerListItemView(this@NavigationDrawerFragment))
                     .apply { setItem(pos) }
            }
         }
      }
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      val drawerList = binding.drawerList
      // Only the main app variant gets a header. Once a header is added, ListView wraps the
      // adapter, so click positions shift by one while ids do not.
      if (appVariant.isMainApp) {
         val header = layoutInflater().inflate(R.layout.drawer_header, null, false) as ImageView
         // Passing false for isSelectable stops the header from producing item clicks.
         drawerList.addHeaderView(header, null, false)
      }
      drawerItems = createFilteredDrawerItems()
      drawerList.adapter = listAdapter
      // Looks entries up by id rather than position. With the header present, tapping the first
      // entry below it gives position 1 but id 0, so drawerItems[0] is used.
      drawerList.setOnItemClickListener { _, _, _, id ->
         val item = drawerItems[id.toInt()]
         when (item) {
            is DrawerEntry.DrawerSection -> Unit
            is DrawerEntry.DrawerItem -> {
               // Closes the drawer before running the action. If drawerLayout is null, only the
               // action runs.
               baseActivity().drawerLayout?.closeDrawers()
               item.action(this)
            }
         }
      }
      // Only a change in user id triggers a rebuild, not changes to other login fields. LiveData
      // also delivers its current value when the observer becomes active, so the list may be
      // rebuilt once right after creation.
      PreferencesStore.getInstance(activity()).loginLiveData.map { it.userId }.distinctUntilChanged()
            .observe(viewLifecycleOwner, Observer { reloadList() })
   }

   /**
    * Rebuilds the filtered list from the current state and tells the ListView to rebind every row.
    */
   private fun reloadList() {
      drawerItems = createFilteredDrawerItems()
      listAdapter.notifyDataSetChanged()
   }

   /**
    * Both buttons cancel the dialog first, then leave for the store page or the feedback screen.
    */
   fun showRateAppDialog() {
      AlertDialog.Builder(baseContext())
            .setMessage(msg(R.string.rate_app_question))
            .setPositiveButton(msg(R.string.rate_app_go_to_playstore)) { di, _ ->
               di.cancel()
               showBrowser(appVariant.playStoreUrl())
            }
            .setNegativeButton(msg(R.string.rate_app_use_feedback)) { di, _ ->
               di.cancel()
               FeedbackActivity.show(baseContext())
            }
            .create().show()
   }

   fun showNearGuidesAsList() {
      baseActivity().showNearGuidesAsList()
   }

   /**
    * Hands the URL to whichever app handles ACTION_VIEW for it. Item actions use it, and so does
    * the fallback in showFacebookPage.
    */
   internal fun showBrowser(url: String) {
      val i = Intent(Intent.ACTION_VIEW)
      i.data = Uri.parse(url)
      activity().startActivity(i)
   }

   /**
    * Reads drawerState once and keeps every entry whose predicate holds, in declared order.
    * Sections and items are tested independently, each by its own predicate.
    */
   private fun createFilteredDrawerItems() = drawerState.let { state -> unfilteredDrawerItems.filter { it.active(state) } }

   fun showFacebookPage() {
      // getPackageInfo throws when the package is not installed, so the catch falls back to the
      // web page. Because it catches Throwable, a failure of startActivity also ends up there.
      try {
         activity().packageManager.getPackageInfo("com.facebook.katana", 0)
         //Checks if FB is even installed.
         val facebookIntent = Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")) //Trys to make intent with FB's URI
         activity().startActivity(facebookIntent)
      } catch (ex: Throwable) {
         //Catches the exception() if the facebook app is not installed.
         showBrowser("https://www.facebook.com/sample.page")
      }
   }

   /**
    * Clears the stored login preference, ends the login SDK session, then confirms with a short
    * snackbar on the activity's main view.
    */
   fun logout() {
      PreferencesStore.getInstance(activity()).setNoLoginWanted()
      LoginManager.getInstance().logOut()
      Snackbar.make(baseActivity().mainView, R.string.logout_successful, Snackbar.LENGTH_SHORT).show()
   }

   /**
    * Builds a new state on every read from the current variant, login data and resources, so
    * predicates and titles always see current values.
    */
   val drawerState: DrawerState
      get() = DrawerState(appVariant, loginData, resources)

   /**
    * Titles and predicates are functions of DrawerState rather than fixed values, so one static
    * list can serve every variant and every login state.
    */
   sealed class DrawerEntry {
      abstract val active: (DrawerState) -> Boolean
      abstract val title: (DrawerState) -> String

      data class DrawerSection(
            override val title: (DrawerState) -> String,
            override val active: (DrawerState) -> Boolean
      ) : DrawerEntry() {
         /**
          * Stores a lambda that resolves the string resource only when the title is requested, so
          * the text follows the resources in the state passed in.
          */
         constructor(titleKey: Int, active: (DrawerState) -> Boolean) : this({ it.resources.msg(titleKey) }, active)
      }

      // The icon may be null. The action receives the fragment, so entries declared statically can
      // call its helpers.
      data class DrawerItem(
            override val title: (DrawerState) -> String,
            val icon: Int?,
            override val active: (DrawerState) -> Boolean,
            val action: (NavigationDrawerFragment) -> Unit
      ) : DrawerEntry() {
         constructor(titleKey: Int, icon: Int?, active: (DrawerState) -> Boolean, action: (NavigationDrawerFragment) -> Unit) :
               this({ it.resources.msg(titleKey) }, icon, active, action)
      }
   }

   data class DrawerState(
         val appVariant: AppVariant,
         val loginData: LoginData,
         val resources: Resources)

   /**
    * Groups a heading with its items; toList puts the heading first, then the items in their given
    * order.
    */
   internal data class DrawerSectionWithItems(val section: DrawerEntry.DrawerSection, val items: List<DrawerEntry.DrawerItem>) {
      fun toList() = listOf(section) + items
   }

   companion object {
      /**
       * Each item shows only while its active predicate holds for the current state.
       */
      internal val guidesSection = DrawerSectionWithItems(DrawerEntry.DrawerSection(R.string.drawer_section_guides, active = IsMainApp), listOf(
            DrawerEntry.DrawerItem(R.string.drawer_guides_all, R.drawable.ic_view_list_white_24dp, { true }, OpenAllTours),
            DrawerEntry.DrawerItem(R.string.drawer_guides_near, R.drawable.ic_gps_fixed_dark_24dp, IsMainApp, ShowNearGuidesAsList),
            DrawerEntry.DrawerItem(R.string.drawer_guides_popular, R.drawable.ic_stars_dark_24dp, NotOnlyAllGuides, OpenPopularTours),
            DrawerEntry.DrawerItem(R.string.drawer_guides_new, R.drawable.ic_sort_dark_24dp, NotOnlyAllGuides, OpenNewestTours),
            DrawerEntry.DrawerItem(R.string.drawer_guides_last_viewed, R.drawable.ic_history_dark_24dp, AlwaysVisible, OpenLastViewedTours),
            DrawerEntry.DrawerItem(R.string.drawer_guides_liked, R.drawable.heart_dark_24dp, LikedToursVisible, OpenLikedTours),
            DrawerEntry.DrawerItem(R.string.drawer_guides_downloaded, R.drawable.ic_file_download_dark_24dp, IsMainApp, OpenDownloadedTours)))

      /**
       * The account title is the user name, and falls back to the plain title when there is none.
       */
      internal val accountSection = DrawerSectionWithItems(DrawerEntry.DrawerSection(AccountSectionUsername, active = AccountSectionLoginAllowed), listOf(
            DrawerEntry.DrawerItem(R.string.home_login, R.drawable.ic_person_dark_24dp, AccountSectionLoginVisible, AccountSectionOpenLogin),
            DrawerEntry.DrawerItem(R.string.login_logout, R.drawable.ic_exit_to_app_white_24, AccountSectionLogoutVisible, AccountSectionLogout),
            DrawerEntry.DrawerItem(R.string.home_own_guides, R.drawable.ic_mic_dark_24dp, AccountSectionProfileVisible, AccountSectionOpenMyTours))
      )

      /**
       * Rating and sharing use the same predicate, so they appear or vanish together.
       */
      internal val actionsSection = DrawerSectionWithItems(DrawerEntry.DrawerSection(R.string.drawer_sections_actions, active = { true }), listOf(
            DrawerEntry.DrawerItem(R.string.preferences_title, R.drawable.ic_settings_white_24dp, { true }, OpenPreferences),
            DrawerEntry.DrawerItem(R.string.drawer_actions_feedback, R.drawable.ic_feedback_white_24dp, { true }, OpenFeedback),
            DrawerEntry.DrawerItem(R.string.drawer_actions_rate_app, R.drawable.ic_star_white_24dp, { it.appVariant.isMainApp && it.appVariant.isRatingAvailable() }, ShowRateAppDialog),
            DrawerEntry.DrawerItem(R.string.drawer_actions_share, R.drawable.ic_share_white_24dp, { it.appVariant.isMainApp && it.appVariant.isRatingAvailable() }, ShareTourOrApp)))

      /**
       * Beta or debug builds fill the debug heading format with versionName(); all other builds
       * show the plain info title.
       */
      internal val infoSection = DrawerSectionWithItems(DrawerEntry.DrawerSection({ drawerState: DrawerState ->
         if (drawerState.appVariant.isBetaOrDebug()) {
            drawerState.resources.msg(R.string.drawer_section_info_debug, drawerState.appVariant.versionName())
         } else {
            drawerState.resources.msg(R.string.drawer_section_info)
         }
      }, { true }), listOf(
            DrawerEntry.DrawerItem(R.string.home_about, R.drawable.ic_info_outline_white_24dp, { true }, OpenAppInfo),
            DrawerEntry.DrawerItem(R.string.common_faq, R.drawable.ic_baseline_help_outline_dark_24, { true }, OpenFaq),
            DrawerEntry.DrawerItem(R.string.drawer_info_website, R.drawable.ic_home_dark_24, { true }, { it.showBrowser(it.getString(R.string.website_link)) }),
            DrawerEntry.DrawerItem({ it.appVariant.copyright() }, R.drawable.ic_home_dark_24, { true }, { it.showBrowser(it.getString(R.string.website_link)) }),
            DrawerEntry.DrawerItem(R.string.drawer_info_facebook, R.drawable.ic_facebook, { true }, OpenFacebookPage)))

      /**
       * Computed once on first access with the default synchronized lazy, then cached for the life
       * of the class. Filtering by state happens later, in createFilteredDrawerItems.
       */
      private val unfilteredDrawerItems: List<DrawerEntry> by lazy(UnfilteredDrawerItems)
      /**
       * Also built lazily and cached after first use, unlike the per-state filtered list.
       */
      internal val allSections: List<DrawerSectionWithItems> by lazy(AllSectionsProvider)
   }
}
