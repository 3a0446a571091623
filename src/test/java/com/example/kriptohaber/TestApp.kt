package com.example.kriptohaber

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.recyclerview.widget.RecyclerView
import com.example.kriptohaber.ui.MainActivity
import com.example.kriptohaber.ui.SplashActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Runs SplashActivity as the launcher starts it until it starts the next screen; returns that intent. */
fun runSplash(): Intent {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
    val app = shadowOf(splash.get().application)
    assertTrue("splash hands over", waitFor(15_000) { app.peekNextStartedActivity() != null })
    splash.pause().stop().destroy()
    return app.nextStartedActivity
}

/**
 * Starts the app as the launcher does: the splash preloads, then the MainActivity it starts is
 * created from its intent. Returns once the feed shows at least [feedItems] rows.
 */
fun launchApp(feedItems: Int = 1): ActivityController<MainActivity> {
    val main = Robolectric.buildActivity(MainActivity::class.java, runSplash()).setup()
    assertTrue("feed shows rows", waitFor { feedCount(main.get()) >= feedItems })
    return main
}

fun feedCount(activity: MainActivity): Int =
    activity.findViewById<RecyclerView>(R.id.rv).adapter?.itemCount ?: 0

/** The active network with or without internet (Robolectric's default network reports none). */
internal fun setInternet(available: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (available) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
}
