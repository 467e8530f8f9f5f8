/*
 * Runs the premium purchase screen on top of the Play Billing client. onCreate builds the views
 * and a blocking progress dialog, then calls connectBillingClient, which asks for details of two
 * subscription products and one one-time product; each answer fills a price label, stores the
 * details and reveals the cards. Tapping a card launches the billing flow with the stored details,
 * and completed purchases come back through purchasesUpdatedListener into handlePurchase.
 * handlePurchase writes the premium flag to shared preferences and restarts the app. The restore
 * button reconnects and runs queryPurchases, which sets or clears the same flag.
 */
package com.raldenor.cakerecipes.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.android.material.button.MaterialButton
import com.google.common.collect.ImmutableList
import com.google.firebase.analytics.FirebaseAnalytics
import com.raldenor.cakerecipes.R

class PurchaseActivity : BaseActivity() {

    /**
     * Tapping any of these three cards starts the matching billing flow, but only once its product
     * details field below is non-null.
     */
    lateinit var monthlycard: CardView
    lateinit var yearlycard: CardView
    lateinit var onetimecard: CardView

    lateinit var monthlyrate: TextView
    lateinit var yearlyrate: TextView
    lateinit var onetimerate: TextView

    /**
     * Modal "please wait" dialog shown from creation until the first product details answer
     * arrives; its cancel button is the only way out, because the dialog itself cannot be
     * cancelled.
     */
    lateinit var progressDialog: Dialog
    lateinit var progressTextview: TextView
    lateinit var cancelbutton: MaterialButton
    lateinit var hostRelativelayout: RelativeLayout

    /**
     * These stay null until connectBillingClient's callbacks fill them, so a tap before then only
     * shows a toast.
     */
    var skudetailsmonthly: ProductDetails? = null
    var skudetailsyearly: ProductDetails? = null
    var skudetailsonetime: ProductDetails? = null

    /**
     * Created in onCreate before any billing client is built, because both connectBillingClient
     * and the restore button pass it to the builder.
     */
    lateinit var purchasesUpdatedListener: PurchasesUpdatedListener
    /**
     * Replaced whenever connectBillingClient or the restore button builds a new client;
     * handlePurchase and queryPurchases always use the newest instance held here.
     */
    var billingClient: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        // Analytics errors are swallowed so that logging can never stop the screen from opening.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "PurchaseActivity")
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PurchaseActivity")
            firebaseAnalytics.logEvent("PurchaseActivity", bundle)
        } catch (ignored: Exception) {
        }

        findViewById<TextView>(R.id.purchase_heading)
        monthlyrate = findViewById(R.id.monthlyrate)
        yearlyrate = findViewById(R.id.yearlyrate)
        onetimerate = findViewById(R.id.onetimerate)

        monthlycard = findViewById(R.id.monthlycard)
        yearlycard = findViewById(R.id.yearlycard)
        onetimecard = findViewById(R.id.onetimecard)

        val restoreButton = findViewById<TextView>(R.id.button_restore)
        val closeButton = findViewById<ImageView>(R.id.close_button)
        val termsOfUse = findViewById<TextView>(R.id.termsofuse)
        hostRelativelayout = findViewById(R.id.hostRelativelayout)

        // Kept hidden so prices and cards are not seen before any product details have loaded; the
        // details callbacks make it visible again.
        hostRelativelayout.visibility = View.INVISIBLE

        progressDialog = Dialog(this)
        // With cancelling off, back presses and outside taps leave the dialog up; cancelbutton
        // finishes the whole activity instead.
        progressDialog.setCancelable(false)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(R.layout.dialogbox_progress_with_cancel)
        progressTextview = progressDialog.findViewById(R.id.progressTextview)
        cancelbutton = progressDialog.findViewById(R.id.cancelbutton)
        progressTextview.text = getString(R.string.please_wait)
        cancelbutton.setOnClickListener { finish() }
        progressDialog.show()

        closeButton.setOnClickListener {
            finish()
        }

        // Only an OK result is acted on; any other code, such as the user cancelling the flow,
        // falls through the when and does nothing.
        purchasesUpdatedListener = PurchasesUpdatedListener { billingResult: BillingResult, list: MutableList<Purchase>? ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    list?.let {
                        for (purchase in it) {
                            handlePurchase(purchase)
                        }
                    }
                }
            }
        }
        // Must run after purchasesUpdatedListener is assigned, since the builder inside reads that
        // lateinit field.
        connectBillingClient()

        // Subscriptions need an offer token alongside the product details to launch a billing
        // flow.
        monthlycard.setOnClickListener(View.OnClickListener {
            if (skudetailsmonthly != null) {
                // Always takes the first subscription offer; if the product has offers A and B,
                // only A's token is ever used.
                val offerToken =
                    skudetailsmonthly!!.subscriptionOfferDetails?.get(0)?.offerToken
                val productDetailsParamsList = listOf(
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(skudetailsmonthly!!)
                        .setOfferToken(offerToken!!)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                billingClient!!.launchBillingFlow(this, billingFlowParams)
            } else {
                Toast.makeText(this, getString(R.string.please_wait_or_reload), Toast.LENGTH_SHORT).show()
            }
        })

        yearlycard.setOnClickListener(View.OnClickListener {
            if (skudetailsyearly != null) {
                val offerToken =
                    skudetailsyearly!!.subscriptionOfferDetails?.get(0)?.offerToken
                val productDetailsParamsList = listOf(
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(skudetailsyearly!!)
                        .setOfferToken(offerToken!!)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                billingClient!!.launchBillingFlow(this, billingFlowParams)
            } else {
                Toast.makeText(this, getString(R.string.please_wait_or_reload), Toast.LENGTH_SHORT).show()
            }
        })

        // One-time products carry no subscription offers, so no offer token is set here.
        onetimecard.setOnClickListener(View.OnClickListener {
            if (skudetailsonetime != null) {
                val productDetailsParamsList = listOf(
                    ProductDetailsParams.newBuilder()
                        .setProductDetails(skudetailsonetime!!)
                        .build()
                )
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()
                billingClient!!.launchBillingFlow(this, billingFlowParams)
            } else {
                Toast.makeText(this, getString(R.string.please_wait_or_reload), Toast.LENGTH_SHORT).show()
            }
        })

        // Restores by building a fresh client and, once setup is OK, asking Play for the purchases
        // the account already owns.
        restoreButton.setOnClickListener {
            try {
                billingClient =
                    BillingClient.newBuilder(this)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build()
                billingClient!!.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            queryPurchases()
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                    }
                })
            } catch (ignored: Exception) {
            }
        }


        // Opens the page in whatever app handles ACTION_VIEW; the catch keeps a device with no
        // such app from crashing.
        termsOfUse.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/privacy.html"))
                startActivity(intent)
            } catch (ignored: Exception) {
            }
        }


    }

    /**
     * Reached from purchasesUpdatedListener after a new purchase and from queryPurchases during a
     * restore.
     */
    fun handlePurchase(purchase: Purchase) {
        // Pending and unspecified purchases are skipped, so premium is granted only once payment
        // is complete.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            // The acknowledgement result is ignored; the flag below is written whether or not
            // acknowledgement succeeds.
            val acknowledgePurchaseResponseListener =
                AcknowledgePurchaseResponseListener { }
            // Acknowledging only unacknowledged purchases avoids repeating the call for purchases
            // restored from earlier sessions.
            if (!purchase.isAcknowledged) {
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient!!.acknowledgePurchase(
                    acknowledgeParams,
                    acknowledgePurchaseResponseListener
                )
            }
            val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("premiumuser", 1)
            // commit writes synchronously, unlike apply; that matters because triggerRebirth ends
            // the process right after, which could lose an asynchronous write.
            editor.commit()
            Toast.makeText(this, getString(R.string.congrats_premium_member), Toast.LENGTH_SHORT).show()
            // Restarting makes the app re-read the flag from its launch activity onward.
            triggerRebirth(this)

        }
    }

    // Restarts the app from its launch activity and kills the current process
    fun triggerRebirth(context: Context) {
        // The package's launcher intent is what the restart points at, so the app reopens on its
        // normal entry screen.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val componentName = intent!!.component
        // makeRestartActivityTask starts that component as the root of a cleared task, so this
        // purchase screen is not left on the back stack.
        val mainIntent = Intent.makeRestartActivityTask(componentName)
        context.startActivity(mainIntent)
        // Exiting with status 0 ends the process, so nothing in memory survives into the restarted
        // app.
        Runtime.getRuntime().exit(0)
    }


    /**
     * Subscriptions are checked first and one-time purchases only when no subscription is found;
     * both lists are empty means the premium flag is reset to 0.
     */
    fun queryPurchases() {
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // This callback is run off the main thread by the library, so every toast inside is
        // wrapped in runOnUiThread.
        billingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        ) { billingResult: BillingResult, subscriptionlist: MutableList<Purchase> ->
            if (subscriptionlist.isNotEmpty()) {
                // The flag is set as soon as the list is non-empty; handlePurchase then checks
                // each purchase's state on its own.
                editor.putInt("premiumuser", 1)
                editor.commit()
                runOnUiThread {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.sub_restored),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
                // Each owned subscription goes through the same acknowledge, flag and restart path
                // as a new purchase.
                for (purchase in subscriptionlist) {
                    handlePurchase(purchase)
                }

            } else {
                // Nested inside the subscription callback, so the one-time query starts only after
                // the first answer has come back with no subscriptions.
                billingClient!!.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                ) { billingResult: BillingResult, inapplist: MutableList<Purchase> ->
                    if (inapplist.isNotEmpty()) {
                        editor.putInt("premiumuser", 1)
                        editor.commit()
                        for (purchase in inapplist) {
                            handlePurchase(purchase)
                        }

                    } else {
                        // Owning nothing downgrades the stored flag, so a restore can also remove
                        // premium that was set earlier.
                        editor.putInt("premiumuser", 0)
                        editor.commit()
                        runOnUiThread {
                            Toast.makeText(
                                this,
                                resources.getString(R.string.sub_no_records),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }
        }

    }

    /**
     * The products are requested only after setup reports OK, because the client cannot take
     * queries until it is connected.
     */
    fun connectBillingClient() {
        billingClient =
            BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
        // onBillingSetupFinished is called back asynchronously, so this method returns before any
        // prices are known.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {


                    // Both subscription products are bundled in one request; the one-time product
                    // needs its own request, since the two use different product types.
                    val products = ArrayList<QueryProductDetailsParams.Product>()

                    products.add(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("recipe_monthly1")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                    products.add(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("recipe_yearly1")
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    )
                    val QueryProductDetailsParams1 =
                        QueryProductDetailsParams.newBuilder().setProductList(
                            ImmutableList.of(
                                products[0],
                                products[1]
                            )
                        ).build()


                    val nonSubsProducts = ArrayList<QueryProductDetailsParams.Product>()
                    nonSubsProducts.add(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("recipe_inapp")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )

                    val QueryProductDetailsParams2 =
                        QueryProductDetailsParams.newBuilder().setProductList(
                            ImmutableList.of(
                                nonSubsProducts[0]
                            )
                        ).build()

                    // The callback receives every matched product in a single list, so the loop
                    // matches on product id rather than on position.
                    billingClient!!.queryProductDetailsAsync(QueryProductDetailsParams1) { billingResult, productDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Views may only be changed on the main thread, and this callback is
                            // not guaranteed to run there.
                            runOnUiThread {
                                for (productDetail in productDetailsList) {
                                    if (productDetail.productId == "recipe_monthly1") {
                                        // Label comes from the first pricing phase of the first
                                        // offer; for example, a formatted price of "$2.99" and a
                                        // month string of "month" give "$2.99 / month".
                                        monthlyrate.text =
                                            (productDetail.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                                                0
                                            )?.formattedPrice
                                                    + " / " + getString(R.string.month))
                                        // Storing the details is what lets the monthly card launch
                                        // a billing flow.
                                        skudetailsmonthly = productDetail

                                        try {
                                            // Dismissing the dialog of an activity that is
                                            // finishing or destroyed can throw, so those states
                                            // are checked first and any remaining exception is
                                            // caught.
                                            if (!isFinishing && !isDestroyed && progressDialog != null) {
                                                if (progressDialog.isShowing) {
                                                    progressDialog.dismiss()
                                                }
                                            }
                                        } catch (ignored: Exception) {

                                        }


                                        // Whichever product answers first reveals the screen; a
                                        // later answer only dismisses a dialog that is already
                                        // gone.
                                        hostRelativelayout.visibility = View.VISIBLE
                                    } else if (productDetail.productId == "recipe_yearly1") {
                                        yearlyrate.text =
                                            (productDetail.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                                                0
                                            )?.formattedPrice
                                                    + " / " + getString(R.string.year))
                                        skudetailsyearly = productDetail

                                        try {
                                            if (!isFinishing && !isDestroyed && progressDialog != null) {
                                                if (progressDialog.isShowing) {
                                                    progressDialog.dismiss()
                                                }
                                            }
                                        } catch (ignored: Exception) {

                                        }


                                        hostRelativelayout.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                            // Only SERVICE_UNAVAILABLE gets a message; any other failure code
                            // leaves the dialog up, with cancel as the only way out.
                            runOnUiThread {
                                Toast.makeText(
                                    this@PurchaseActivity,
                                    getString(R.string.no_network),
                                    Toast.LENGTH_SHORT
                                ).show()

                            }

                        }
                    }



                    // Runs in parallel with the subscription query above, so either callback may
                    // dismiss the dialog first.
                    billingClient!!.queryProductDetailsAsync(QueryProductDetailsParams2) { billingResult, productDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            runOnUiThread {
                                for (productDetail in productDetailsList) {
                                    if (productDetail.productId == "recipe_inapp") {
                                        // One-time products show their price alone, with no period
                                        // suffix, taken from their single purchase offer.
                                        onetimerate.text =
                                            productDetail.oneTimePurchaseOfferDetails?.formattedPrice
                                        skudetailsonetime = productDetail
                                        try {
                                            if (!isFinishing && !isDestroyed && progressDialog != null) {
                                                if (progressDialog.isShowing) {
                                                    progressDialog.dismiss()
                                                }
                                            }
                                        } catch (ignored: Exception) {

                                        }
                                        hostRelativelayout.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                            runOnUiThread {
                                Toast.makeText(
                                    this@PurchaseActivity,
                                    getString(R.string.no_network),
                                    Toast.LENGTH_SHORT
                                ).show()

                            }

                        }

                    }

                }
            }

            // A lost connection is not retried here; later calls go through the same client until
            // the restore button builds a new one.
            override fun onBillingServiceDisconnected() {
            }
        })
    }


}
