package com.raldenor.cakerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.net.Socket
import java.net.URL
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val app: android.app.Application get() = RuntimeEnvironment.getApplication()

/** The content server stand-in, started once on the port that firebase_database_url names. */
object ContentServer {
    val base: String get() = app.getString(R.string.firebase_database_url).trimEnd('/') + "/"
    private val port: Int get() = URL(base).port
    private var process: Process? = null

    fun running() = try { Socket("localhost", port).close(); true } catch (e: Exception) { false }

    fun start() {
        if (running()) return
        process = ProcessBuilder("python3", "stubs/server/content_server.py", "--port", "$port").redirectErrorStream(true).start()
        process!!.inputStream.bufferedReader().readLine()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }
}

fun prefs() = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

/** The "pref" file as it stands after the start screen and a language choice. */
fun startedApp(lang: String = "en", premium: Int = 0, contentServer: String = ContentServer.base) {
    ContentServer.start()
    prefs().edit().putString("contentServer", contentServer)
        .putString("imageServer", ContentServer.base + "images/recipes/")
        .putString("categoryimageServer", ContentServer.base + "images/categories/")
        .putLong("lastCheckServer", System.currentTimeMillis())
        .putString("lang", lang).putInt("premiumuser", premium)
        .putInt("firstinstall", 1).putInt("ratingVar", 1).commit()
}

/** Runs the main looper until cond holds, while the IO threads and the content server answer. */
fun waitFor(seconds: Int = 15, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $seconds s")
        Thread.sleep(20)
    }
}

inline fun <reified T : Activity> launch(intent: Intent? = null): T {
    val i = intent ?: Intent(app, T::class.java)
    return Robolectric.buildActivity(T::class.java, i).setup().get()
}

fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** Every text shown under a view, for checks that a screen shows something. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else listOf()
    is ViewGroup -> if (v.visibility == View.VISIBLE) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()
    else -> listOf()
}
