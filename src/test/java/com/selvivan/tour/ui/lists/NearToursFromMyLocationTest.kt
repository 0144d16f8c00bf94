/*
 * Checks the drawer entry that lists tours near the device. With a known location it starts
 * TourListActivity for the current position, a location that arrives after the screen paused
 * starts nothing, a coarse-only grant satisfies a coarse request, and a refusal is explained in a
 * dialog. Permission answers go back through Robolectric as the result of the system's permission
 * request activity, carrying the asked names and one grant code per name. tapNear clears the queue
 * of started activities before clicking, so later checks see only what the tap launched.
 */
package com.selvivan.tour.ui.lists

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.selvivan.R
import com.selvivan.TestApplication
import com.selvivan.common.ui.NavigationDrawerFragment
import com.selvivan.geophon.GeophonMainActivity
import com.selvivan.idleMain
import com.selvivan.waitAdvancing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The intent extra under which the platform's permission request carries the asked permissions.
 * The simulated result must echo these names back alongside the grant codes.
 */
private const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"

/** Job 6: "near" in the drawer lists the tours around the device's location. */
@RunWith(RobolectricTestRunner::class)
class NearToursFromMyLocationTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun tapNear(home: GeophonMainActivity) {
        idleMain()
        // Empties the started activities that setup left in the queue, so a later
        // nextStartedActivity belongs to this tap.
        while (shadowOf(app).nextStartedActivity != null) Unit
        val drawer = home.supportFragmentManager.findFragmentByTag("navigationDrawerFragment") as NavigationDrawerFragment
        // The entry is matched by its shown title for the current drawer state. The click position
        // adds the header count because ListView positions include headers, while the item id
        // stays the plain index.
        val index = drawer.drawerItems.indexOfFirst { it.title(drawer.drawerState) == app.getString(R.string.drawer_guides_near) }
        val list = drawer.binding.drawerList
        list.performItemClick(null, index + list.headerViewsCount, index.toLong())
    }

    @Test
    fun withALocationTheNearListOpensForIt() {
        TestApplication.setDeviceLocation(app, 52.4986, 13.418)
        tapNear(Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get())
        waitAdvancing("near list started") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TourListActivity::class.java.name, intent.component!!.className)
        assertEquals(NearGuidesReferencePoint.CURRENT_LOCATION.name, intent.getStringExtra("referencePoint"))

        val list = Robolectric.buildActivity(TourListActivity::class.java, intent).setup().get()
        waitAdvancing("tours near the canal") { shownTitles(list).toSet() == setOf(KREUZBERG, MITTE) }
        assertEquals(app.getString(R.string.nearby_guides_from_current_position),
            shownView(list, NearToursHeaderView::class.java).binding.fromWhere.text.toString())
    }

    @Test
    fun aLocationArrivingAfterTheScreenPausedOpensNothing() {
        // Both permissions are granted and GPS is enabled up front, so the tap asks for a fix
        // without any dialog. The only event left is the location simulated after pause.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val controller = Robolectric.buildActivity(GeophonMainActivity::class.java).setup()
        tapNear(controller.get())
        controller.pause()
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.4986
            longitude = 13.418
            time = System.currentTimeMillis()
        })
        idleMain()
        // Drains all started activities; none may be the tour list, because the fix arrived after
        // the pause.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == TourListActivity::class.java.name })
    }

    @Test
    fun approximateLocationIsEnoughWhereOnlyCoarseIsAsked() {
        val home = Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get()
        declineLocationRequest(home)
        var granted = false
        // Asks with coarse only. The callback sets granted, which is asserted after the simulated
        // answer.
        home.locationUtil.withPermission(onlyCoarse = true) { granted = true }
        idleMain()
        // the user allows the approximate location only
        val request = shadowOf(home).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(PERMISSION_NAMES)!!
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(PERMISSION_NAMES, names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) {
                if (names[it] == Manifest.permission.ACCESS_COARSE_LOCATION) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            }))
        idleMain()
        assertTrue(granted)
    }

    @Test
    fun withoutPermissionTheAppAsksAndExplainsARefusal() {
        val home = Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get()
        // the home screen asks first, then "near" asks again
        declineLocationRequest(home)
        tapNear(home)
        declineLocationRequest(home)
        // The latest dialog must be the refusal explanation, and the next line checks that no list
        // was opened.
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.location_no_permission), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == TourListActivity::class.java.name })
    }
}
