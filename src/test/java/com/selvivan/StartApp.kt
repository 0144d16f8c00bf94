package com.selvivan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvivan.geophon.GeophonMainActivity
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
        TestApplication.setDeviceLocation(RuntimeEnvironment.getApplication(), 52.5163, 13.3777)
        val controller = Robolectric.buildActivity(GeophonMainActivity::class.java).setup()
        val activity = controller.get()
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline && !hasListItems(activity.window.decorView)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            Thread.sleep(200)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start-home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-home.png")
        texts(root).forEach { println(it) }
    }

    private fun hasListItems(view: View): Boolean = view.visibility == View.VISIBLE && when (view) {
        is RecyclerView -> view.childCount > 0
        is ViewGroup -> (0 until view.childCount).any { hasListItems(view.getChildAt(it)) }
        else -> false
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
