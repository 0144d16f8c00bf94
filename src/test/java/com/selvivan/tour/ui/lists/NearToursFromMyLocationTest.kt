package com.selvivan.tour.ui.lists

import android.app.Application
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

/** Job 6: "near" in the drawer lists the tours around the device's location. */
@RunWith(RobolectricTestRunner::class)
class NearToursFromMyLocationTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun tapNear(home: GeophonMainActivity) {
        idleMain()
        while (shadowOf(app).nextStartedActivity != null) Unit
        val drawer = home.supportFragmentManager.findFragmentByTag("navigationDrawerFragment") as NavigationDrawerFragment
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
    fun withoutPermissionTheAppAsksAndExplainsARefusal() {
        val home = Robolectric.buildActivity(GeophonMainActivity::class.java).setup().get()
        // the home screen asks first, then "near" asks again
        declineLocationRequest(home)
        tapNear(home)
        declineLocationRequest(home)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.location_no_permission), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == TourListActivity::class.java.name })
    }
}
