/*
 * Shows a grid of recipe categories fetched from the content server and cached in a local database
 * keyed by request URL. onCreate either calls loadDataFromServer or passes cached JSON to
 * jsonProcess, and both paths end in showResult, which binds categoriesDataList to the grid. The
 * same launch handles a notification extra, subscribes to messaging topics, counts launches to
 * pick a purchase screen or rating dialog, and gathers ad consent for non-premium users. A billing
 * connection then queries purchases to store the premium flag and acknowledge unacknowledged ones.
 */
package com.raldenor.cakerecipes.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.gms.ads.MobileAds
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.adapters.RecyclerCategoriesAdapter
import com.raldenor.cakerecipes.datamodels.CategoriesData
import com.raldenor.cakerecipes.objects.SharedPrefValues
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@Suppress("DEPRECATION")
class HomeActivity : BaseActivity(), PurchasesUpdatedListener {
    lateinit var categoriesRecyclerView: RecyclerView
    lateinit var contentLoadingProgressIndicator: CircularProgressIndicator
    lateinit var toolbar: MaterialToolbar
    private var billingClient: BillingClient? = null
    lateinit var gridLayoutManager: GridLayoutManager

    /**
     * Filled by jsonProcess and handed to the adapter in showResult. jsonProcess only appends, so
     * each call adds rows to whatever is already here.
     */
    var categoriesDataList = ArrayList<CategoriesData>()
    /**
     * Guards initializeMobileAdsSdk, which can be reached from two consent paths, so the SDK is
     * initialized at most once per activity instance.
     */
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)

    /**
     * Assigned only when the user is not premium, so requestConsent must not run before that
     * assignment.
     */
    private lateinit var consentInformation: ConsentInformation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // Consent and ads are only set up for non-premium users; premium status is read at launch,
        // not after the billing query below.
        if(SharedPrefValues.premiumuser == 0){
            consentInformation = UserMessagingPlatform.getConsentInformation(this)
            requestConsent()
        }

        categoriesRecyclerView = findViewById(R.id.categoriesRecyclerView)
        contentLoadingProgressIndicator = findViewById(R.id.contentLoadingProgressIndicator)
        toolbar = findViewById(R.id.toolbar)
        // The views must be looked up after setContentView; the toolbar becomes the action bar so
        // onCreateOptionsMenu can fill it.
        setSupportActionBar(toolbar)

        var notification : String
        try {
            // A missing extra makes getStringExtra return null, the !! throws, and the catch turns
            // it into an empty string, so later code only checks for "".
            notification = intent.getStringExtra("notification")!!
        } catch (e: Exception) {
            notification = ""
        }

        val url = "${SharedPrefValues.contentServer}recipeapi/categories.php?appname=${getString(R.string.appname)}&lang=${SharedPrefValues.lang}"
        // The indicator stays visible until showResult hides it, on either the cached or the
        // network path.
        contentLoadingProgressIndicator.visibility = View.VISIBLE

        // Cached categories are reloaded from the server once they are older than a week
        if (System.currentTimeMillis() - SharedPrefValues.db.getCreatedTime(url) > 604800000) {
            loadDataFromServer(url)
        } else {
            jsonProcess(SharedPrefValues.db.getDataResponse(url))
            showResult()
        }

        // A missing key defaults to 2, so subscription is attempted; any other stored value skips
        // it.
        if (SharedPrefValues.prefs.getInt("firebase_notification", 2) == 2) {
            // The app-specific topic is only tried after the language topic succeeds, and the flag
            // becomes 1 only if both succeed, so a failure leaves 2 and the attempt repeats on the
            // next launch.
            Firebase.messaging.subscribeToTopic("recipe_" + SharedPrefValues.lang).addOnCompleteListener {
                if (it.isSuccessful) {
                    Firebase.messaging.subscribeToTopic(this.getString(R.string.appname) + "_recipe_" + SharedPrefValues.lang).addOnCompleteListener {
                        if (it.isSuccessful) {
                            SharedPrefValues.prefsEditor.putInt("firebase_notification", 1)
                            SharedPrefValues.prefsEditor.commit()
                        }
                    }
                }
            }
        }

        if (notification != "") {
            if (notification.contains("recipe")) {
                // The part after the first comma is taken as the recipe id, so "recipe,42" gives
                // "42"; a value containing "recipe" but no comma would throw here.
                val recipeId = notification.split(',')[1]
                val recipeUrl = "${SharedPrefValues.contentServer}recipeapi/recipedetail.php?recipeid=${recipeId}&lang=${SharedPrefValues.lang}"
                val intent = Intent(this, DetailActivity::class.java)
                intent.putExtra("url", recipeUrl)
                intent.putExtra("id", recipeId)
                intent.putExtra("pageTitle", "")
                startActivity(intent)
            } else if (notification == "premium") {
                startActivity(Intent(this, PurchaseActivity::class.java))
            }
        }

        // A first launch stores 1 and opens the purchase screen for non-premium users; later
        // launches show the rating dialog until ratingVar is set, then the purchase screen on
        // every counter value divisible by 3.
        if (SharedPrefValues.firstinstall == 0) {
            SharedPrefValues.prefsEditor.putInt("firstinstall", 1)
            SharedPrefValues.prefsEditor.commit()
            if(SharedPrefValues.premiumuser == 0){
                startActivity(Intent(this, PurchaseActivity::class.java))
            }
        } else if (SharedPrefValues.ratingVar == 0) {
            ratingDialogbox()
        } else if (SharedPrefValues.premiumuser == 0 && SharedPrefValues.firstinstall % 3 == 0) {
            startActivity(Intent(this, PurchaseActivity::class.java))
        }
        // The counter is incremented and saved on every launch, so a first launch ends with it at
        // 1.
        SharedPrefValues.firstinstall++
        SharedPrefValues.prefsEditor.putInt("firstinstall", SharedPrefValues.firstinstall)
        SharedPrefValues.prefsEditor.commit()

        try {
            // Pending purchases are enabled and this activity receives purchase updates;
            // queryPurchases runs only once setup reports OK.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        queryPurchases()
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        } catch (e: Exception) {
        }
    }

    fun loadDataFromServer(urlString: String) {
        val url: URL?
        url = try {
            URL(urlString)
        } catch (ex: MalformedURLException) {
            null
        }

        // On an IOException the catch block yields Unit, and a malformed URL yields null; both
        // stringify as text without "data", so they fall into the cache branch below.
        val result = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (ex: IOException) {
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            // A response counts as valid only if its text contains the quoted key "data"; anything
            // else uses the cached copy when one exists.
            if (!result.await().toString().contains("\"data\"")) {
                if (SharedPrefValues.db.countDataResponse(urlString) == 0) {
                    val builder = MaterialAlertDialogBuilder(this@HomeActivity, R.style.CustomAlertDialog)
                    builder.setTitle(getString(R.string.connection_error))
                    builder.setMessage(getString(R.string.please_connect_and_retry))
                    val yesString = getString(R.string.retry)
                    builder.setPositiveButton(yesString) { dialog: DialogInterface?, which: Int ->
                        startActivity(Intent(this@HomeActivity, HomeActivity::class.java))
                        finish()
                    }
                    builder.show()
                } else {
                    jsonProcess(SharedPrefValues.db.getDataResponse(urlString))
                    showResult()
                }
            } else {
                // A valid response is shown first and then written with the current time, which
                // restarts the one-week cache age for this URL.
                jsonProcess(result.await().toString())
                showResult()
                if (SharedPrefValues.db.countDataResponse(urlString) == 0) {
                    SharedPrefValues.db.addData(System.currentTimeMillis(), urlString, result.await().toString())
                } else {
                    SharedPrefValues.db.updateData(System.currentTimeMillis(), urlString, result.await().toString())
                }
            }
        }
    }

    fun jsonProcess(data: String) {
        val rootObject = JSONObject(data)
        // The root must be an object with a "data" array; a missing key or different type throws,
        // and so does a non-string id or name in the casts below.
        val categoriesArray = rootObject["data"] as JSONArray
        for (i in 0..<categoriesArray.length()) {
            val eachObject = categoriesArray[i] as JSONObject
            val categoryId = eachObject["categoryid"] as String
            val categoryName = eachObject["categoryname"] as String
            categoriesDataList.add(CategoriesData(categoryId, categoryName))
        }
    }

    fun showResult() {
        // The column count comes from an integer resource.
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.orientation))
        categoriesRecyclerView.layoutManager = gridLayoutManager
        val adapter = RecyclerCategoriesAdapter(this, this, categoriesDataList)
        categoriesRecyclerView.adapter = adapter
        contentLoadingProgressIndicator.visibility = View.GONE
    }

    private fun ratingDialogbox() {
        // The dialog is cancelable, and only the rate button writes ratingVar, so dismissing or
        // pressing later leaves it unchanged.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialogbox_review_request, null)
        val alertDialog = MaterialAlertDialogBuilder(this).setCancelable(true).setView(dialogView).create()
        alertDialog.window?.setDimAmount(0.5f)
        // button1 in the layout dismisses and button2 opens the store.
        val laterButton = dialogView.findViewById<MaterialButton>(R.id.button1)
        val rateNowButton = dialogView.findViewById<MaterialButton>(R.id.button2)


        laterButton.setOnClickListener { alertDialog.dismiss() }
        rateNowButton.setOnClickListener(View.OnClickListener {
            alertDialog.dismiss()

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("market://details?id=${getString(R.string.packagename)}"))
            // The store app link is tried first; if no activity can handle it, the web store page
            // is opened instead.
            if (!MyStartActivity(intent)) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=${getString(R.string.packagename)}"))
                MyStartActivity(intent)
            }
            SharedPrefValues.prefsEditor.putInt("ratingVar", 1)
            SharedPrefValues.prefsEditor.commit()
        })
        alertDialog.show()
        return
    }

    /**
     * Returns false instead of throwing when no installed app handles the intent, letting the
     * caller try a fallback.
     */
    private fun MyStartActivity(aIntent: Intent): Boolean {
        try {
            startActivity(aIntent)
            return true
        } catch (e: android.content.ActivityNotFoundException) {
            return false
        }
    }

    fun requestConsent() {
        val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
        // The success callback shows a consent form if one is required, then starts ads if consent
        // now allows requests.
        consentInformation.requestConsentInfoUpdate(this, params, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(this) { loadAndShowError ->
                if (consentInformation.canRequestAds()) {
                    initializeMobileAdsSdk()
                }
            }
        }, {
        })
        // This check uses consent already stored from an earlier session, so ads can start before
        // the update above finishes.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk()
        }
    }

    private fun initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller sees false and continues.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }
        MobileAds.initialize(this)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    }

    fun handlePurchase(purchase: Purchase) {
        // Only purchased items are handled, and only those not yet acknowledged are sent for
        // acknowledgement; billingClient must already be built.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult ->
            }
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build()
                billingClient!!.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
            }
        }
    }

    fun queryPurchases() {
        val prefs = getSharedPreferences("pref", MODE_PRIVATE)
        val prefsEditor = prefs.edit()
        // Subscriptions are checked first, and in-app products are queried only if no subscription
        // is in the purchased state.
        billingClient!!.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()){billingResult, subscriptionlist->
            if(subscriptionlist.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                // The flag is written to the "pref" preferences file; the value read at launch
                // decides the ad and purchase screen checks there.
                prefsEditor.putInt("premiumuser", 1)
                prefsEditor.commit()
                for(item in subscriptionlist){
                    handlePurchase(item)
                }
            } else {
                billingClient!!.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) {billingResult, inapplist->
                    if(inapplist.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        prefsEditor.putInt("premiumuser", 1)
                        prefsEditor.commit()
                        for(item in inapplist){
                            handlePurchase(item)
                        }
                    } else {
                        // Premium is cleared only when neither query finds a purchased item.
                        prefsEditor.putInt("premiumuser", 0)
                        prefsEditor.commit()

                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.shoppingListButton -> {
                startActivity(Intent(this, ShoppingListActivity::class.java))
            }
            R.id.favoriteButton -> {
                startActivity(Intent(this, FavoritesActivity::class.java))
            }
            R.id.searchdButton -> {
                startActivity(Intent(this, SearchActivity::class.java))
            }
            R.id.settingsButton -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }

        // Every selection, including the handled ones, is passed to the superclass and its result
        // returned.
        return super.onOptionsItemSelected(item)
    }
}
