package com.selvivan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvivan.geophon.GeophonMainActivity
import com.selvivan.tour.ui.lists.TourImageListItem
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app from its launcher under Robolectric against the API replacement
 * (TestApplication), with a device location in Berlin; writes target/start-home.png and prints
 * the visible texts. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // Set before the activity is built, so its first location request already sees the point.
        TestApplication.setDeviceLocation(RuntimeEnvironment.getApplication(), 52.5163, 13.3777)
        val controller = Robolectric.buildActivity(GeophonMainActivity::class.java).setup()
        val activity = controller.get()
        // A real-time limit: with no tour shown after 20 seconds the screenshot is still written.
        val deadline = System.currentTimeMillis() + 20_000
        // The grid's adapter starts with a header placeholder, so a RecyclerView child alone does
        // not mean tours: wait for shown tour titles (set once an item's image has loaded).
        while (System.currentTimeMillis() < deadline && tourTitles(activity.window.decorView).isEmpty()) {
            // Each round moves the looper clock 100 ms, so delayed work runs; the sleep gives
            // background loads real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(50)
        }
        // let the remaining items finish binding/loading, then a fresh layout pass
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val root = activity.window.decorView
        // A new layout pass, so items bound late are measured before drawing.
        root.requestLayout()
        shadowOf(Looper.getMainLooper()).idle()
        tourTitles(root).forEach { println("Tour: $it") }
        // createBitmap throws on a zero width or height, which a root never laid out would have.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start-home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-home.png")
        texts(root).forEach { println(it) }
    }

    /** Titles shown in the grid's tour items (not the header placeholder). */
    private fun tourTitles(view: View): List<String> = when {
        // isShown also checks the ancestors, so a title inside a hidden parent is skipped.
        !view.isShown -> emptyList()
        view is TourImageListItem -> listOfNotNull(view.findViewById<TextView>(R.id.title)?.takeIf { it.isShown }?.text?.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { tourTitles(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(view: View): List<String> = when {
        // Only the view's own visibility: both INVISIBLE and GONE drop it with its subtree.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
