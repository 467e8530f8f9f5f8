package com.raldenor.cakerecipes

import android.app.Activity
import android.content.Intent
import com.raldenor.cakerecipes.activities.LanguageActivity
import com.raldenor.cakerecipes.activities.StartScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command, not a test: starts the content server stand-in and the app from its
 * start activity under Robolectric, follows every screen it opens (choosing English on the
 * language screen), and prints what each one shows.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        ContentServer.start()
        var next: Intent? = Intent(app, StartScreenActivity::class.java)
        while (next != null) {
            // The class name comes from the started intent, so the cast cannot be checked.
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(next.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, next).setup().get()
            // Gives each screen three seconds of wall time to load before its texts are printed.
            val settled = System.currentTimeMillis() + 3000
            waitFor { System.currentTimeMillis() > settled }
            println("== ${screen.simpleName}: " + texts(activity.window.decorView).filter { it.isNotBlank() }.joinToString(" | "))
            // Chooses English so the run continues past the language screen.
            if (activity is LanguageActivity) activity.language1.performClick()
            // The loop ends at the first screen that starts no other screen.
            next = nextStarted()
        }
    }
}
