package com.example.kriptohaber

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Not a test: the README's start command runs it (`-Dtest=AppHost`) to play the Android host's part.
 * It starts the backend stand-in, launches the app from its launcher activity as Android would, lets
 * the splash hand over to MainActivity, and prints what the main screen shows. Where Robolectric's
 * native graphics run (`-Drobolectric.graphicsMode=NATIVE`) it also writes target/splash.png and
 * target/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppHost {
    @Test
    fun run() {
        println("backend stand-in: ${TestBackend.start()}")
        setInternet(true) // a device's active network has internet; Robolectric's default one does not
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor(200) { false }
        snapshot(splash, "splash")
        val app = shadowOf(splash.application)
        check(waitFor(15_000) { app.peekNextStartedActivity() != null }) { "the splash did not hand over" }
        val main = Robolectric.buildActivity(MainActivity::class.java, app.nextStartedActivity).setup().get()
        val feed = main.findViewById<RecyclerView>(R.id.rv)
        waitFor { (feed.adapter?.itemCount ?: 0) > 0 }
        waitFor(1_500) { false }
        val ticker = main.findViewById<LinearLayout>(R.id.marketTickerContainer)
        println("ticker: " + texts(ticker).joinToString("  "))
        for (i in 0 until feed.childCount) {
            val row = texts(feed.getChildAt(i))
            if (row.isNotEmpty()) println("feed: " + row.joinToString(" | "))
        }
        snapshot(main, "main")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun snapshot(activity: Activity, name: String) {
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote target/$name.png")
    }
}
