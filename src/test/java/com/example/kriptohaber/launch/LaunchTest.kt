package com.example.kriptohaber.launch

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.R
import com.example.kriptohaber.TestBackend
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.SplashActivity
import com.example.kriptohaber.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun splashPreloadsThenOpensMain() {
        TestBackend.restart()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val app = shadowOf(splash.application)
        assertTrue(waitFor(15_000) { app.peekNextStartedActivity() != null })
        val intent = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val feed = main.findViewById<RecyclerView>(R.id.rv)
        assertTrue(waitFor { (feed.adapter?.itemCount ?: 0) >= 20 })
        shadowOf(Looper.getMainLooper()).idle()
    }
}
