/*
 * Keeps app settings, login credentials, tour and tour-point histories, recent searches, pending
 * purchases and paid tours in SharedPreferences, using the prefs and edit helpers inherited from
 * BasePreferencesStore. Plain getters read prefs on every call, while login data, recent searches,
 * pending purchases and paid tours each also have a MutableLiveData mirror. A mirror is seeded on
 * the first read of its LiveData getter and then refreshed by the matching write methods.
 * List-like values are stored as JSON array strings and parsed back, giving an empty result when
 * the key is absent or parse yields null. A single instance bound to the application context comes
 * from getInstance.
 */
package com.selvivan.common

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.selvivan.http.GMApiAccess
import com.selvivan.http.GMServerData
import com.selvivan.json.JsonUtil.jsonArrayFromList
import com.selvivan.json.JsonUtil.jsonArrayFromStringList
import com.selvivan.json.JsonUtil.parse
import com.selvivan.purchase.PaidTours
import com.selvivan.purchase.PendingPurchase
import com.selvivan.tour.TourId
import com.selvivan.tour.TourPointId
import com.selvivan.user.LoginData
import com.selvivan.user.UserId

import java.util.Locale

/**
 * The private constructor leaves getInstance as the only way to build the store, so all callers
 * share one set of LiveData mirrors.
 */
class PreferencesStore private constructor(context: Context) : BasePreferencesStore(context) {

  private val _loginLiveData = MutableLiveData<LoginData>()
  private val _lastSearchesLiveData = MutableLiveData<List<String>>()
  private val _pendingPurchases = MutableLiveData<Set<PendingPurchase>>()
  private val _paidTours = MutableLiveData<PaidTours>()

  /**
   * Runs the caller's editor operations, then re-reads loginData and posts it. postValue may be
   * called from any thread, and observers receive the update asynchronously on the main thread.
   */
  private fun editLoginData(operations: (SharedPreferences.Editor) -> Unit) {
    edit { operations(it) }
    _loginLiveData.postValue(loginData)
  }

  val loginLiveData: LiveData<LoginData>
    get() {
      // Seeds the mirror only while it is empty. setValue is restricted to the main thread, so the
      // first access must happen there.
      if (_loginLiveData.value == null) {
        _loginLiveData.value = loginData
      }
      return _loginLiveData
    }

  val lastSearchesLiveData: LiveData<List<String>>
    get() {
      if (_lastSearchesLiveData.value == null) {
        _lastSearchesLiveData.value = getLastSearches()
      }
      return _lastSearchesLiveData
    }

  val pendingPurchasesLiveData: LiveData<Set<PendingPurchase>>
    get() {
      if (_pendingPurchases.value == null) {
        _pendingPurchases.value = pendingPurchases
      }
      return _pendingPurchases
    }

  val paidToursLiveData: LiveData<PaidTours>
    get() {
      if (_paidTours.value == null) {
        _paidTours.value = paidTours
      }
      return _paidTours
    }

  val loginData: LoginData
    get() {
      val username = prefs.getString(USERNAME_PARAM, null)
      val password = prefs.getString(PASSWORD_PARAM, null)
      val numUserId = prefs.getString(USERID_PARAM, null)
      val userId = numUserId?.let { UserId(it) }
      val emailRegistrationPending = prefs.getString(REGISTRATION_PENDING_EMAIL, null)
      val noLoginWanted = prefs.getBoolean(NO_LOGIN_WANTED, false)
      val facebookAccessToken = prefs.getString(FACEBOOK_ACCESS_TOKEN, null)
      // Reading login data has a side effect: the first read generates an app user id and persists
      // it, so every later read returns the same id.
      var appUserId = prefs.getString(APP_USER_ID_PARAM, null)
      if (appUserId == null) {
        // first access: generate an app user id and persist it
        appUserId = LoginData.createNewAppUserId()
        edit { it.putString(APP_USER_ID_PARAM, appUserId) }
      }
      return LoginData(
          appUserId,
          username,
          password,
          userId,
          emailRegistrationPending,
          facebookAccessToken,
          noLoginWanted,
          AppVariant.create(context))
    }

  /**
   * Only the presence of the user id key is checked; username and password are not inspected.
   */
  fun isLoginDataOk(): Boolean {
    return prefs.contains(USERID_PARAM)
  }

  val serverData: GMServerData
    get() {
      // Defaults to the main server when the flag has never been written.
      val useMainServer =
          prefs.getBoolean(USE_MAIN_SERVER, true)
      val alternativeServer = prefs.getString(ALTERNATIVE_SERVER, null)
      val basicAuthPassword = prefs.getString(BASIC_AUTH_PASSWORD, null)
      // A blank alternative server becomes null. The basic-auth password is passed only when the
      // main server is off, so useMainServer=true with a stored password "x" still yields null.
      return GMServerData(
          useMainServer,
          alternativeServer?.let { alternativeServer -> if (alternativeServer.isBlank()) null else alternativeServer },
          if (useMainServer) null else basicAuthPassword?.let { basicAuthPassword -> if (basicAuthPassword.isBlank()) null else basicAuthPassword })
    }

  var usernameForComments: String?
    get() = prefs.getString(USERNAME_FOR_COMMENTS, null)
    set(username) {
    edit { it.putString(USERNAME_FOR_COMMENTS, username) }
  }

  fun isStartScreenSeenForTheFirstTime(): Boolean {
    return !prefs.getBoolean(STARTSCREEN_SEEN, false)
  }

  fun setStartScreenSeen() {
    edit { it.putBoolean(STARTSCREEN_SEEN, true) }
  }

  var useMainServer: Boolean
    get() = prefs.getBoolean(USE_MAIN_SERVER, true)
    set(useMainServer) {
    edit { it.putBoolean(USE_MAIN_SERVER, useMainServer) }
  }

  fun setBasicAuthPassword(password: String?) {
    edit { it.putString(BASIC_AUTH_PASSWORD, password) }
  }

  fun setAlternativeServer(server: String?) {
    edit {
      // A null or blank server removes the key instead of storing it, so later reads see null.
      if (server.isNullOrBlank()) it.remove(ALTERNATIVE_SERVER)
      else it.putString(ALTERNATIVE_SERVER, server)
    }
  }

  fun setNoLoginWanted() {
    // Declining login clears all stored credentials and sets the no-login flag to true.
    removeLoginData(true)
  }

  fun setRegistrationPending(email: String) {
    // Username, password and user id are left untouched; only the flag and the pending email
    // change.
    editLoginData { it.putBoolean(NO_LOGIN_WANTED, false); it.putString(REGISTRATION_PENDING_EMAIL, email) }
  }

  fun removeLoginData(noLoginWanted: Boolean) {
    editLoginData {
      it.remove(USERNAME_PARAM)
      it.remove(PASSWORD_PARAM)
      it.remove(USERID_PARAM)
      it.putBoolean(NO_LOGIN_WANTED, noLoginWanted)
      it.remove(REGISTRATION_PENDING_EMAIL)
      it.remove(FACEBOOK_ACCESS_TOKEN)
    }
  }

  fun storeFacebookAccessToken(token: String) {
    editLoginData { it.putString(FACEBOOK_ACCESS_TOKEN, token) }
  }

  fun getStoredFacebookAccessToken(): String? {
    return prefs.getString(FACEBOOK_ACCESS_TOKEN, null)
  }

  fun storeMapDownloadedForTour(downloaded: Boolean, tourId: TourId) {
    edit { it.putBoolean(mapDownloadedForTourParam(tourId), downloaded) }
  }

  fun isMapDownloadedForTour(tourId: TourId): Boolean {
    return prefs.getBoolean(mapDownloadedForTourParam(tourId), false)
  }

  fun storeLoginData(username: String, password: String?, userId: UserId, facebookAccessToken: String?) {
    editLoginData { editor ->
      run {
        editor.putString(USERNAME_PARAM, username)
        // A null password or token removes the key, so a value from an earlier login cannot
        // survive into this one.
        if (password == null) {
          editor.remove(PASSWORD_PARAM)
        } else {
          editor.putString(PASSWORD_PARAM, password)
        }
        if (facebookAccessToken == null) {
          editor.remove(FACEBOOK_ACCESS_TOKEN)
        } else {
          editor.putString(FACEBOOK_ACCESS_TOKEN, facebookAccessToken)
        }
        editor.putString(USERID_PARAM, userId.value)
        // A completed login also resets the no-login choice and drops any pending registration
        // email.
        editor.putBoolean(NO_LOGIN_WANTED, false)
        editor.remove(REGISTRATION_PENDING_EMAIL)
      }
    }
  }

  val tourHistory: List<HistoryEntry<TourId>>
    get() {
      val historyString = prefs.getString(TOUR_HISTORY, null)
      // Each JSON element becomes a HistoryEntry, and the lambda turns the stored id into a
      // TourId.
      return parse(historyString)?.toList()?.map { HistoryEntry(it) { TourId(it) } } ?: listOf()
    }

  fun replaceTourHistory(entries: List<HistoryEntry<TourId>>) {
    edit {
      // Overwrites the whole history with the given entries. No LiveData is updated here.
      it.putString(TOUR_HISTORY, jsonArrayFromList(entries.map { it.toJson().toJsonObj() }).toString())
    }
  }

  fun removeTourHistory() {
    edit { it.remove(TOUR_HISTORY) }
  }

  val tourPointHistory: List<HistoryEntry<TourPointId>>
    get() {
      val history = prefs.getString(TOUR_POINT_HISTORY, null)
      // Same decoding as tourHistory, with TourPointId as the id type.
      return parse(history)?.toList()?.map { HistoryEntry(it) { TourPointId(it) } } ?: listOf()
    }

  fun replaceTourPointHistory(entries: List<HistoryEntry<TourPointId>>) {
    edit {
      it.putString(TOUR_POINT_HISTORY, jsonArrayFromList(entries.map { it.toJson().toJsonObj() }).toString())
    }
  }

  fun getLastSearches(): List<String> {
    // Each JSON array element is turned into its string form.
    return parse(prefs.getString(LAST_SEARCHES, null))?.toList()?.map { it.toString() } ?: listOf()
  }

  fun addLastSearch(query: String) {
    val maxCount = 30
    val searches = getLastSearches()
    val withItem = listOf(query) + searches
    val alreadySeen = HashSet<String>()
    // newest first, duplicates (ignoring case and surrounding whitespace) dropped
    val newSearches: List<String> = withItem.take(maxCount).filter { alreadySeen.add(it.trim().lowercase(Locale.ROOT)) }
    // setValue here means this method must run on the main thread.
    _lastSearchesLiveData.value = newSearches
    edit { it.putString(LAST_SEARCHES, jsonArrayFromStringList(newSearches).toString()) }
  }

  fun removeTourPointHistory() {
    edit { it.remove(TOUR_POINT_HISTORY) }
  }

  val pendingPurchases: Set<PendingPurchase>
    get() = parse(prefs.getString(PENDING_PURCHASES, null))?.toList()?.map { PendingPurchase(it) }?.toSet() ?: setOf()

  fun addPendingPurchase(tourId: TourId) {
    // The new entry is stamped with the current time from DateUtil.now().
    putPendingPurchases(pendingPurchases + PendingPurchase(tourId, DateUtil.now()))
  }

  fun removePendingPurchase(tourId: TourId) {
    // Drops every pending entry whose tour id matches, then rewrites the whole set.
    putPendingPurchases(pendingPurchases.filter { it.tourId != tourId }.toSet())
  }

  fun putPendingPurchases(purchases: Set<PendingPurchase>) {
    edit { it.putString(PENDING_PURCHASES, jsonArrayFromList(purchases.map { it.toJson().toJsonObj() }).toString()) }
    // The store is written before the mirror is updated. setValue again requires the main thread.
    _pendingPurchases.value = purchases
  }

  val paidTours: PaidTours
    get() = parse(prefs.getString(PAID_TOURS, null))?.let { PaidTours(it) } ?: PaidTours.empty

  fun putPaidTours(paidTours: PaidTours) {
    // Compares against the stored value so an unchanged result skips both the write and a
    // redundant LiveData notification.
    if (this.paidTours != paidTours) {
      edit { it.putString(PAID_TOURS, paidTours.toJson().toCompactJsonString()) }
      _paidTours.value = paidTours
    }
  }

  val apiAccess: GMApiAccess
    get() = GMApiAccess(serverData, loginData, context)

  companion object {
    private const val USERNAME_PARAM = "username"
    private const val PASSWORD_PARAM = "password"
    private const val USERID_PARAM = "userId"

    private const val APP_USER_ID_PARAM = "appUserId"
    private const val USERNAME_FOR_COMMENTS = "usernameForComments"
    private const val STARTSCREEN_SEEN = "startscreenSeen"
    private const val USE_MAIN_SERVER = "useMainServer"
    private const val BASIC_AUTH_PASSWORD = "basicAuthPassword"
    private const val ALTERNATIVE_SERVER = "alternativeServer"

    private const val NO_LOGIN_WANTED = "noLoginWanted"
    private const val FACEBOOK_ACCESS_TOKEN = "facebookAccessToken"
    private const val REGISTRATION_PENDING_EMAIL = "emailRegistrationPending"

    private const val TOUR_HISTORY = "tourHistory"
    private const val TOUR_POINT_HISTORY = "tourPointHistory"
    private const val LAST_SEARCHES = "lastSearches"
    private const val PENDING_PURCHASES = "pendingPurchasesSet";
    private const val PAID_TOURS = "paidTours";

    // Builds one boolean key per tour by appending the tour id's value to a fixed prefix.
    internal fun mapDownloadedForTourParam(tourId: TourId) = "mapDownloadedForTour" + tourId.value

    @Suppress("SpellCheckingInspection")
    private var instance: PreferencesStore? = null
    fun getInstance(context: Context): PreferencesStore {
      // Locking on the companion ensures that concurrent first calls create only one instance.
      synchronized(this) {
        var i = instance
        if (i == null) {
          // The application context is stored so the long-lived singleton holds no shorter-lived
          // context, such as an Activity.
          val appContext = context.applicationContext
          i = PreferencesStore(appContext)
          instance = i
        }
        return i
      }
    }
  }
}
