/*
 * Checks how the store's subscription answer sets premiumuser and what the purchase screen shows.
 * A test sets the billing client's subscription test purchases, and noPurchases clears them after
 * each test.
 */
package com.raldenor.cakerecipes

import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.raldenor.cakerecipes.activities.HomeActivity
import com.raldenor.cakerecipes.activities.PurchaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    @After
    fun noPurchases() = BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, null)

    @Test
    fun homesPurchaseCheckWritesPremiumFromTheStoresAnswer() {
        startedApp(premium = 1)
        launch<HomeActivity>()
        // The app starts as premium, so reading 0 shows that the store's empty answer overwrote
        // the stored flag.
        waitFor { prefs().getInt("premiumuser", -1) == 0 }

        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS,
            listOf(Purchase("token", Purchase.PurchaseState.PURCHASED, false)))
        launch<HomeActivity>()
        waitFor { prefs().getInt("premiumuser", 0) == 1 }
    }

    @Test
    fun thePurchaseScreenListsTheOffersButNothingIsBoughtOrRestored() {
        startedApp()
        val purchase = launch<PurchaseActivity>()
        // Prices are read only once both offer details are loaded. The monthly and yearly rates
        // append their period, and the one-time rate is the price alone.
        waitFor { purchase.skudetailsonetime != null && purchase.skudetailsyearly != null }
        assertEquals(View.VISIBLE, purchase.hostRelativelayout.visibility)
        assertEquals("PRICE / " + app.getString(R.string.month), purchase.monthlyrate.text.toString())
        assertEquals("PRICE / " + app.getString(R.string.year), purchase.yearlyrate.text.toString())
        assertEquals("PRICE", purchase.onetimerate.text.toString())

        purchase.monthlycard.performClick()
        // Tapping the monthly card buys nothing, and restore with no records gives the no-records
        // toast and leaves premiumuser at 0.
        purchase.findViewById<View>(R.id.button_restore).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.sub_no_records) }
        assertEquals(0, prefs().getInt("premiumuser", -1))
    }
}
