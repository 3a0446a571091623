package com.example.kriptohaber

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Runs stubs/backend.py on a free loopback port once per test JVM and points the app's Retrofit
 * client at it through the `kriptohaber.baseUrl` system property (a JVM-wide value, so every
 * Robolectric sandbox sees the same backend). [restart] gives a fresh backend on the same port,
 * [stop] takes it away for the no-server paths.
 *
 * It also gives the JVM Android's VM name, as on a device: Retrofit and OkHttp then pick their
 * Android platform, so Retrofit delivers callbacks on the main thread, as the app expects.
 */
object TestBackend {
    private const val PROPERTY = "kriptohaber.baseUrl"

    init {
        System.setProperty("java.vm.name", "Dalvik")
        start() // the app's base URL points here from the first use on, even for a test that begins with stop()
    }

    fun start(): String {
        System.getProperty(PROPERTY)?.let { url -> if (alive()) return url }
        val port = System.getProperty(PROPERTY)?.let { Regex(":(\\d+)/").find(it)!!.groupValues[1] } ?: "0"
        val started = ProcessBuilder("python3", File("stubs/backend.py").absolutePath, port)
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        val line = started.inputStream.bufferedReader().readLine() ?: error("stub backend did not start")
        System.getProperties()["kriptohaber.backendProcess"] = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val url = "http://127.0.0.1:${line.removePrefix("PORT ").trim()}/"
        System.setProperty(PROPERTY, url)
        return url
    }

    fun restart(): String {
        stop()
        return start()
    }

    fun stop() {
        (System.getProperties()["kriptohaber.backendProcess"] as? Process)?.let {
            it.destroy()
            it.waitFor()
        }
        System.getProperties().remove("kriptohaber.backendProcess")
    }

    private fun alive() = (System.getProperties()["kriptohaber.backendProcess"] as? Process)?.isAlive == true
}

/**
 * Lets the main looper and the app's own clock run (in steps of [stepMs]) while real network calls
 * finish on their threads, until [condition] holds or [timeoutMs] of real time pass.
 */
fun waitFor(timeoutMs: Long = 10_000, stepMs: Long = 50, condition: () -> Boolean): Boolean {
    val end = System.nanoTime() + Duration.ofMillis(timeoutMs).toNanos()
    while (System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        if (condition()) return true
        Thread.sleep(10)
    }
    return condition()
}
