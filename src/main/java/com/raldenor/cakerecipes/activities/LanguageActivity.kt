/*
 * Lets the user pick one of six languages from cards, and on first launch (no stored language)
 * hides the toolbar's up arrow. Each card stores its language code under "lang" through the shared
 * preferences editor, sets the in-memory lang, opens HomeActivity and clears the task.
 */
package com.raldenor.cakerecipes.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.cardview.widget.CardView

import com.google.android.material.appbar.MaterialToolbar
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.objects.SharedPrefValues.lang
import com.raldenor.cakerecipes.objects.SharedPrefValues.prefs
import com.raldenor.cakerecipes.objects.SharedPrefValues.prefsEditor

class LanguageActivity: BaseActivity() {

    lateinit var toolbar: MaterialToolbar

    /**
     * The cards map in order to the codes en, es, de, pt, fr and it.
     */
    lateinit var language1: CardView
    lateinit var language2: CardView
    lateinit var language3: CardView
    lateinit var language4: CardView
    lateinit var language5: CardView
    lateinit var language6: CardView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        toolbar = findViewById(R.id.toolbar)

        language1 = findViewById(R.id.language1)
        language2 = findViewById(R.id.language2)
        language3 = findViewById(R.id.language3)
        language4 = findViewById(R.id.language4)
        language5 = findViewById(R.id.language5)
        language6 = findViewById(R.id.language6)

        toolbar.title = getString(R.string.language)
        setSupportActionBar(toolbar)

        // No language chosen yet: there is no screen to go back to
        if (prefs.getString("lang", "") == "") {
            // Clearing the indicator as well as disabling up leaves the toolbar with only the
            // title.
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            supportActionBar?.setHomeAsUpIndicator(null)
        }
        else {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        // Every card repeats these steps. commit() writes synchronously, so the stored code is
        // already saved when HomeActivity starts. The lang assignment updates the in-memory value
        // that the preferences read alone would not change.
        language1.setOnClickListener {
            prefsEditor.putString("lang", "en")
            prefsEditor.commit()
            lang = "en"
            startActivity(Intent(this, HomeActivity::class.java))
            // finishAffinity() closes this screen and the activities below it in the task, so Back
            // from HomeActivity does not return here or to earlier screens.
            finishAffinity()
        }
        language2.setOnClickListener {
            prefsEditor.putString("lang", "es")
            prefsEditor.commit()
            lang = "es"
            startActivity(Intent(this, HomeActivity::class.java))
            finishAffinity()
        }
        language3.setOnClickListener {
            prefsEditor.putString("lang", "de")
            prefsEditor.commit()
            lang = "de"
            startActivity(Intent(this, HomeActivity::class.java))
            finishAffinity()
        }
        language4.setOnClickListener {
            prefsEditor.putString("lang", "pt")
            prefsEditor.commit()
            lang = "pt"
            startActivity(Intent(this, HomeActivity::class.java))
            finishAffinity()
        }
        language5.setOnClickListener {
            prefsEditor.putString("lang", "fr")
            prefsEditor.commit()
            lang = "fr"
            startActivity(Intent(this, HomeActivity::class.java))
            finishAffinity()
        }
        language6.setOnClickListener {
            prefsEditor.putString("lang", "it")
            prefsEditor.commit()
            lang = "it"
            startActivity(Intent(this, HomeActivity::class.java))
            finishAffinity()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up only appears once a language is stored, and finish() simply returns to the
            // previous screen. The event is still passed to super afterwards.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
