/*
 * Builds the settings screen: each row's label is filled from values held in SharedPrefValues, and
 * each row is wired to an action such as opening another activity, showing the theme dialog,
 * toggling Firebase topic subscriptions, showing the consent privacy-options form or opening the
 * privacy policy. A theme choice passes from themeDialogbox to applyTheme, which stores it and
 * restarts the app at HomeActivity. Users with premiumuser equal to 0 get an adaptive banner ad
 * and may see the ad-personalization row. onResume refreshes the recipe count, so the number stays
 * current after returning from other screens.
 */
package com.raldenor.cakerecipes.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.other.PermissionUtils

class SettingsActivity : BaseActivity() {
    /**
     * These views are bound in onCreate after setContentView; reading any of them before that
     * throws because they are lateinit.
     */
    lateinit var toolbar : MaterialToolbar
    lateinit var languageLinearLayout : LinearLayout
    lateinit var languageValueTextView : TextView
    lateinit var themeLinearLayout : LinearLayout
    lateinit var themeValueTextView : TextView
    lateinit var notificationsLinearLayout : LinearLayout
    lateinit var notificationValueTextView : TextView
    lateinit var membershipLinearLayout : LinearLayout
    lateinit var membershipValueTextView : TextView
    lateinit var yourRecipesLinearLayout : LinearLayout
    lateinit var yourRecipesValueTextView : TextView
    lateinit var adPersonalizationLinearLayout : LinearLayout
    lateinit var privacyPolicyLinearLayout : LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)


        toolbar = findViewById(R.id.toolbar)
        languageLinearLayout = findViewById(R.id.languageLinearLayout)
        languageValueTextView = findViewById(R.id.languageValueTextView)
        themeLinearLayout = findViewById(R.id.themeLinearLayout)
        themeValueTextView = findViewById(R.id.themeValueTextView)
        notificationsLinearLayout = findViewById(R.id.notificationsLinearLayout)
        notificationValueTextView = findViewById(R.id.notificationValueTextView)
        membershipLinearLayout = findViewById(R.id.membershipLinearLayout)
        membershipValueTextView = findViewById(R.id.membershipValueTextView)
        yourRecipesLinearLayout = findViewById(R.id.yourRecipesLinearLayout)
        yourRecipesValueTextView = findViewById(R.id.yourRecipesValueTextView)
        adPersonalizationLinearLayout = findViewById(R.id.adPersonalizationLinearLayout)
        privacyPolicyLinearLayout = findViewById(R.id.privacyPolicyLinearLayout)

        // The title is set before setSupportActionBar, and the up arrow enabled here is handled in
        // onOptionsItemSelected.
        toolbar.title = getString(R.string.settings)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // An empty language code is shown as English, the same as "en"; any code not listed leaves
        // the label with its layout text.
        when (SharedPrefValues.lang) {
            "" -> languageValueTextView.text = getString(R.string.english)
            "en" -> languageValueTextView.text = getString(R.string.english)
            "de" -> languageValueTextView.text = getString(R.string.german)
            "pt" -> languageValueTextView.text = getString(R.string.portuguese)
            "fr" -> languageValueTextView.text = getString(R.string.french)
            "es" -> languageValueTextView.text = getString(R.string.spanish)
        }

        languageLinearLayout.setOnClickListener {
            startActivity(Intent(this,LanguageActivity::class.java))
        }

        // Only 0, 1 and 2 are mapped, so for example 2 shows the dark label; any other stored
        // value leaves the label unchanged.
        when (SharedPrefValues.themeint) {
            0 -> themeValueTextView.text = getString(R.string.default_theme)
            1 -> themeValueTextView.text = getString(R.string.light)
            2 -> themeValueTextView.text = getString(R.string.dark)
        }

        themeLinearLayout.setOnClickListener {
            themeDialogbox()
        }

        // Only a stored 1 counts as on. The default of 2 when the key is missing shows Off, so the
        // first tap takes the subscribe branch.
        if (SharedPrefValues.prefs.getInt("firebase_notification", 2) == 1) {
            notificationValueTextView.text = getString(R.string.on)
        } else {
            notificationValueTextView.text = getString(R.string.off)
        }


        notificationsLinearLayout.setOnClickListener {
            // POST_NOTIFICATIONS exists only from API 33, so older devices skip the request. The
            // subscription change below starts at once and does not wait for the permission
            // result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PermissionUtils.requestPermission(this, 1, Manifest.permission.POST_NOTIFICATIONS)
            }

            Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show()
            // The row stays unclickable while the asynchronous calls run, so repeated taps cannot
            // start overlapping changes; each completion path below turns it back on.
            notificationsLinearLayout.isClickable = false


            // Toggles both the general and the app-specific topic for the current language
            if (SharedPrefValues.prefs.getInt("firebase_notification", 2) == 1) {
                // The two topics are handled in sequence: the second call starts only if the first
                // succeeds. For lang "de" the topics are "recipe_de" and then the app name plus
                // "_recipe_de". The stored flag and the label change only when both calls succeed.
                Firebase.messaging.unsubscribeFromTopic("recipe_" + SharedPrefValues.lang)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Firebase.messaging.unsubscribeFromTopic(getString(R.string.appname) +"_recipe_" + SharedPrefValues.lang)
                                .addOnCompleteListener { task2 ->
                                    if (task2.isSuccessful) {
                                        notificationValueTextView.text = getString(R.string.off)
                                        SharedPrefValues.prefsEditor.putInt("firebase_notification", 0)
                                        SharedPrefValues.prefsEditor.commit()

                                    }
                                    // The row is re-enabled whether or not the second call
                                    // succeeded.
                                    notificationsLinearLayout.isClickable = true
                                }
                        } else {
                            notificationsLinearLayout.isClickable = true
                        }

                    }
            } else {
                // This mirrors the unsubscribe branch: both topics for the current language are
                // subscribed in order, and 1 is stored only after both succeed.
                Firebase.messaging.subscribeToTopic("recipe_" + SharedPrefValues.lang)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Firebase.messaging.subscribeToTopic(getString(R.string.appname) + "_recipe_" + SharedPrefValues.lang)
                                .addOnCompleteListener { task2 ->
                                    if (task2.isSuccessful) {
                                        notificationValueTextView.text = getString(R.string.on)

                                        SharedPrefValues.prefsEditor.putInt("firebase_notification", 1)
                                        SharedPrefValues.prefsEditor.commit()

                                    }
                                    notificationsLinearLayout.isClickable = true
                                }
                        } else {
                            notificationsLinearLayout.isClickable = true
                        }

                    }
            }
        }

        membershipLinearLayout.setOnClickListener {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }

        // The count is also refreshed in onResume, which runs after onCreate on first launch.
        yourRecipesValueTextView.text = SharedPrefValues.db.countYourRecipes().toString()

        yourRecipesLinearLayout.setOnClickListener {
            startActivity(Intent(this, YourRecipesActivity::class.java))
        }

        // The row shows only for non-premium users whose consent information reports that privacy
        // options are required; in every other case it is hidden.
        if(SharedPrefValues.premiumuser == 0) {
            val consentInformation = UserMessagingPlatform.getConsentInformation(this)
            if (consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            ) {
                adPersonalizationLinearLayout.visibility = View.VISIBLE

            } else {
                adPersonalizationLinearLayout.visibility = View.GONE
            }
        } else {
            adPersonalizationLinearLayout.visibility = View.GONE
        }

        // The completion callback is empty, so the result of the form is not used here.
        adPersonalizationLinearLayout.setOnClickListener {
            UserMessagingPlatform.showPrivacyOptionsForm(
                this
            ) { }
        }

        // The policy page opens in whatever app handles ACTION_VIEW; the try keeps a failed launch
        // from crashing this screen.
        privacyPolicyLinearLayout.setOnClickListener {
            try {
                val urlIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://apps.example/privacy.html")
                )
                startActivity(urlIntent)
            } catch (e: Exception) {
            }
        }

        // The container starts hidden and becomes visible only when a banner is added to it.
        val adContainerView = findViewById<FrameLayout>(R.id.ad_frame)
        adContainerView.visibility = View.GONE
        // Banner ad only for non-premium users
        if (SharedPrefValues.premiumuser == 0) {
            // 320 is the ad width in dp; the inline adaptive size uses it with the current
            // orientation to pick a height.
            val adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(
                this,
                320
            )

            val adView = AdView(this)

            // The ad unit id and size are set before the view is added and loadAd is called.
            adView.adUnitId =  resources.getString(R.string.banner_ad_unit_id)
            adView.setAdSize(adSize)

            adContainerView.addView(adView)
            adContainerView.visibility = View.VISIBLE

            val adRequest = AdRequest.Builder().build()

            adView.loadAd(adRequest)
        }
    }

    /**
     * Shows a title-less dialog with three theme choices. FEATURE_NO_TITLE is requested before
     * setContentView. Each choice calls applyTheme with 0, 1 or 2, matching the labels used in
     * onCreate, and then dismisses the dialog.
     */
    fun themeDialogbox() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_theme)
        dialog.show()

        // The lookups come after show and assume dialogbox_theme contains these three ids; a
        // missing id makes the cast fail.
        val theme0 = dialog.findViewById(R.id.theme0) as TextView
        val theme1 = dialog.findViewById(R.id.theme1) as TextView
        val theme2 = dialog.findViewById(R.id.theme2) as TextView

        theme0.setOnClickListener {
            applyTheme(0)
            dialog.dismiss()
        }

        theme1.setOnClickListener {
            applyTheme(1)
            dialog.dismiss()
        }

        theme2.setOnClickListener {
            applyTheme(2)
            dialog.dismiss()
        }

    }

    /**
     * Saves the chosen value under "themeint", then starts HomeActivity and calls finishAffinity,
     * which closes this activity and those below it in the task, so the app continues from a fresh
     * HomeActivity.
     */
    fun applyTheme(theme : Int) {
        SharedPrefValues.prefsEditor.putInt("themeint", theme)
        SharedPrefValues.prefsEditor.commit()

        SharedPrefValues.themeint = 0

        startActivity(Intent(this, HomeActivity::class.java))
        Toast.makeText(this, getString(R.string.theme_applied),Toast.LENGTH_SHORT).show()
        finishAffinity()

    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and closes this screen; the result still
     * comes from the superclass call.
     */
    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Recounts the user's recipes each time the screen returns to the foreground, so recipes added
     * or removed in YourRecipesActivity show here.
     */
    override fun onResume() {
        super.onResume()

        yourRecipesValueTextView.text = SharedPrefValues.db.countYourRecipes().toString()


    }



}
