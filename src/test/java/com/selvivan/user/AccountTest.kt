/*
 * Covers the account screens against the test server: username login and its failure, continuing
 * without login, e-mail registration and its server error, and the registration-success link. It
 * also covers the Facebook button and callback, the user details screen and logout from the
 * drawer. Stored login data is removed before and after every test, so PreferencesStore carries no
 * user between tests. The dialog helpers click a LoginActivity button, let the main looper run and
 * fetch the resulting DialogFragment by tag. dialogMessage reads the latest AlertDialog's message
 * only while it is showing, which lets waitUntil poll for confirmation or error text.
 */
package com.selvivan.user

import android.content.Intent
import com.selvivan.user.UserId
import com.selvivan.common.ui.NavigationDrawerFragment
import com.selvivan.common.ui.FeedbackActivity
import android.widget.ListView
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.internal.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.login.LoginResult
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.common.PreferencesStore
import com.selvivan.idleMain
import com.selvivan.linkIntent
import com.selvivan.user.ui.LoginActivity
import com.selvivan.user.ui.RegistrationSuccessActivity
import com.selvivan.user.ui.UserDetailsActivity
import com.selvivan.waitUntil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/** Jobs 15 and 16: login, registration, Facebook login, logout, user details and their tours. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferencesStore.getInstance(app)

    @Before
    fun setUp() = prefs.removeLoginData(false)

    @After
    fun tearDown() = prefs.removeLoginData(false)

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Returns null when the latest dialog is missing, is not an AlertDialog or has been dismissed.
     */
    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun openDialog(activity: LoginActivity, button: Int, tag: String): View {
        activity.findViewById<View>(button).performClick()
        idleMain()
        // requireView throws if the dialog fragment has no view yet, so idleMain must run before
        // it.
        return (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()
    }

    private fun logIn(activity: LoginActivity, username: String, password: String) {
        val dialog = openDialog(activity, R.id.login_button, "loginDialog")
        dialog.findViewById<EditText>(R.id.username).setText(username)
        dialog.findViewById<EditText>(R.id.password).setText(password)
        dialog.findViewById<View>(R.id.login_dialog_ok).performClick()
    }

    private fun register(activity: LoginActivity, email: String) {
        val dialog = openDialog(activity, R.id.register_button, "registerDialog")
        dialog.findViewById<EditText>(R.id.email).setText(email)
        dialog.findViewById<View>(R.id.ok).performClick()
    }

    @Test
    fun loginWithUsernameAndPassword() {
        val activity = loginScreen()
        logIn(activity, "anna", "geheim123")
        waitUntil("login confirmed") { dialogMessage() == app.getString(R.string.login_successful_without_username) }
        assertEquals("anna", prefs.loginData.username)
        assertEquals(UserId("user1"), prefs.loginData.userId)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun wrongPasswordShowsTheError() {
        logIn(loginScreen(), "anna", "falsch")
        waitUntil("error shown") { dialogMessage() == app.getString(R.string.login_login_data_incorrect) }
        assertFalse(prefs.loginData.isComplete())
    }

    @Test
    fun continueWithoutLogin() {
        val activity = loginScreen()
        activity.findViewById<View>(R.id.nologin_button).performClick()
        // Asserted right after the click without idling, so the choice is stored and the finish
        // requested within the click itself.
        assertTrue(prefs.loginData.noLoginWanted)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerWithEmailShowsThePendingState() {
        // A nanoTime suffix gives each run a new address, so the server's pending registrations
        // cannot already contain it.
        val email = "t4-${System.nanoTime()}@example.org"
        register(loginScreen(), email)
        waitUntil("registration sent") { dialogMessage() == app.getString(R.string.login_registration_email_sent) }
        assertTrue(TestApplication.server.pendingRegistrations().contains(email))
        assertEquals(email, prefs.loginData.registrationPendingEmail)
        // A fresh login screen reads the pending e-mail from preferences and shows the pending
        // state.
        assertEquals(View.VISIBLE, loginScreen().findViewById<View>(R.id.registration_pending).visibility)
    }

    @Test
    fun malformedEmailShowsTheServersError() {
        register(loginScreen(), "keine-adresse")
        waitUntil("error shown") { dialogMessage() == "Die E-Mail-Adresse ist ungültig." }
        assertNull(prefs.loginData.registrationPendingEmail)
    }

    @Test
    fun registrationSuccessLinkLogsIn() {
        val link = linkIntent("https://tour-app.example/registrationSuccess?username=clara&password=brezel7")
        assertEquals(RegistrationSuccessActivity::class.java.name, link.component!!.className)
        val activity = Robolectric.buildActivity(RegistrationSuccessActivity::class.java, link).setup().get()
        waitUntil("logged in") { prefs.loginData.isComplete() }
        assertEquals("clara", prefs.loginData.username)
        assertEquals(UserId("user3"), prefs.loginData.userId)
        assertEquals("clara", activity.findViewById<TextView>(R.id.username).text.toString())
    }

    @Test
    fun facebookButtonStartsTheSdksLogin() {
        val activity = loginScreen()
        activity.findViewById<View>(R.id.facebook_login_button).performClick()
        idleMain()
        assertEquals("com.facebook.FacebookActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /**
     * The SDK's sign-in service can't be reached here: the access token it would return is handed
     * to the FacebookCallback that LoginActivity registered with its login button.
     */
    private fun facebookSignInReturns(activity: LoginActivity, token: String) {
        // The manager's callback map is keyed by request code. The entry for the login code wraps
        // LoginActivity's FacebookCallback in a captured field, which is read here by its name.
        val callbackManager = ReflectionHelpers.getField<CallbackManagerImpl>(activity, "facebookCallbackManager")
        val callbacks = ReflectionHelpers.getField<Map<Int, Any>>(callbackManager, "callbacks")
        val sdkCallback = callbacks[CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()]!!
        val registered = ReflectionHelpers.getField<FacebookCallback<LoginResult?>>(sdkCallback, "val\$callback")
        val permissions = setOf("email")
        // A token granting only the email permission; the other optional fields are null.
        val accessToken = AccessToken(token, FacebookSdk.getApplicationId(), "fb-user", permissions, null, null,
            AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
        registered.onSuccess(LoginResult(accessToken, null, permissions, emptySet()))
    }

    @Test
    fun facebookLoginOfAKnownUser() {
        facebookSignInReturns(loginScreen(), "fb-token-bernd")
        waitUntil("login confirmed") { dialogMessage() == app.getString(R.string.login_login_successful, "bernd") }
        assertEquals("bernd", prefs.loginData.username)
        assertEquals(UserId("user2"), prefs.loginData.userId)
        assertEquals("fb-token-bernd", prefs.loginData.facebookAccessToken)
    }

    @Test
    fun facebookLoginOfANewUserOpensTheRegistration() {
        facebookSignInReturns(loginScreen(), "fb-token-t4-new")
        // A token the server does not know leads to a view of the server's registration page. The
        // token stays stored and no login completes.
        waitUntil("registration opened") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val started = shadowOf(app).nextStartedActivity
        assertTrue(started.dataString!!.startsWith(TestApplication.server.baseUrl() + "/register"))
        assertEquals("fb-token-t4-new", prefs.getStoredFacebookAccessToken())
        assertFalse(prefs.loginData.isComplete())
    }

    /**
     * Collects the texts of shown TextViews depth-first; view groups are always descended, and
     * only the TextViews themselves are checked for visibility.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.isShown) listOf(v.text.toString()) else emptyList()

    @Test
    fun userDetailsShowTheUserAndTheirTours() {
        val activity = Robolectric.buildActivity(UserDetailsActivity::class.java,
            Intent(app, UserDetailsActivity::class.java).putExtra("userId", "user1")).setup().get()
        waitUntil("user and tours shown") {
            // Each poll advances the main looper by 200 ms, so delayed work can add the user and
            // tour views.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            texts(activity.window.decorView).containsAll(listOf("Berlin", "Durch die historische Mitte", "Speicher, Schiffe, Möwen"))
        }
        assertEquals("anna", activity.supportActionBar!!.title)
        // The third tour title must not be shown, because it belongs to another user.
        assertFalse(texts(activity.window.decorView).contains("Kreuzberger Kiezgeschichten"))
    }

    @Test
    fun aWebsiteGivenWithoutSchemeOpensAsHttp() {
        val activity = Robolectric.buildActivity(UserDetailsActivity::class.java,
            Intent(app, UserDetailsActivity::class.java).putExtra("userId", "user2")).setup().get()
        val website = activity.findViewById<TextView>(R.id.website)
        // The server gives the website without a scheme, and the click must add http.
        waitUntil("website shown") { website.text.toString() == "kiezrad-touren.example" }
        website.performClick()
        assertEquals("http://kiezrad-touren.example", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun logoutFromTheDrawer() {
        prefs.storeLoginData("anna", "geheim123", UserId("user1"), null)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        idleMain()
        val drawer = activity.supportFragmentManager.findFragmentByTag("navigationDrawerFragment") as NavigationDrawerFragment
        // Matched by shown title, like the near entry, and clicked at the position adjusted for
        // headers.
        val index = drawer.drawerItems.indexOfFirst { it.title(drawer.drawerState) == app.getString(R.string.login_logout) }
        assertTrue(index >= 0)
        val list = drawer.requireView().findViewById<ListView>(R.id.drawer_list)
        list.performItemClick(null, index + list.headerViewsCount, index.toLong())
        // Checked without idling: the click clears the login at once, so the data is incomplete
        // and the user id is null.
        assertFalse(prefs.loginData.isComplete())
        assertNull(prefs.loginData.userId)
    }
}
