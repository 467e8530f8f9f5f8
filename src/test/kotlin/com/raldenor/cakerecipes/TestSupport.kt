package com.raldenor.cakerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.raldenor.cakerecipes.activities.DetailActivity
import com.raldenor.cakerecipes.other.DatabaseHandler
import java.net.Socket
import java.time.Duration
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

val app: android.app.Application get() = RuntimeEnvironment.getApplication()

/** The content server stand-in, started once on the port that firebase_database_url names. */
object ContentServer {
    val base: String get() = app.getString(R.string.firebase_database_url).trimEnd('/') + "/"
    private val port: Int get() = URL(base).port
    // Kept in the system properties, which every Robolectric sandbox shares, so any test can stop it.
    private var process: Process?
        get() = System.getProperties()["cakerecipes.contentServer"] as Process?
        set(p) { if (p == null) System.getProperties().remove("cakerecipes.contentServer") else System.getProperties()["cakerecipes.contentServer"] = p }

    fun running() = try { Socket("localhost", port).close(); true } catch (e: Exception) { false }

    fun start() {
        if (running()) return
        val started = ProcessBuilder("python3", "stubs/server/content_server.py", "--port", "$port").redirectErrorStream(true).start()
        started.inputStream.bufferedReader().readLine()
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        process = started
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }
}

fun detailIntent(id: String, title: String = ""): Intent = Intent(app, DetailActivity::class.java)
    .putExtra("url", ContentServer.base + "recipeapi/recipedetail.php?recipeid=$id&lang=" + prefs().getString("lang", ""))
    .putExtra("id", id).putExtra("pageTitle", title)

/** The view of row i, once the RecyclerView has laid it out. */
fun RecyclerView.row(i: Int): View {
    waitFor { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.title(): String = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

/** The app's database, as the screens open it. */
fun db() = DatabaseHandler(app)

fun prefs() = app.getSharedPreferences("pref", Context.MODE_PRIVATE)

/** The "pref" file as it stands after the start screen and a language choice. */
fun startedApp(lang: String = "en", premium: Int = 0, contentServer: String = ContentServer.base) {
    ContentServer.start()
    // FileProvider caches its roots in a static map that outlives the test, whose cache directories change.
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    prefs().edit().putString("contentServer", contentServer)
        .putString("imageServer", ContentServer.base + "images/recipes/")
        .putString("categoryimageServer", ContentServer.base + "images/categories/")
        .putLong("lastCheckServer", System.currentTimeMillis())
        .putString("lang", lang).putInt("premiumuser", premium)
        .putInt("firstinstall", 1).putInt("ratingVar", 1).commit()
}

/**
 * Runs the main looper, its clock and so its layout passes on, until cond holds while the IO threads
 * and the content server answer.
 */
fun waitFor(seconds: Int = 15, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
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

/** The ACTION_SEND intent inside the chooser that a share starts, once it has started. */
fun sharedIntent(): Intent {
    var chooser: Intent? = null
    waitFor { chooser = nextStarted(); chooser != null }
    val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertEquals(Intent.ACTION_SEND, share.action)
    return share
}

/** Every text shown under a view, for checks that a screen shows something. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else listOf()
    is ViewGroup -> if (v.visibility == View.VISIBLE) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()
    else -> listOf()
}
