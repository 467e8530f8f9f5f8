/*
 * Robolectric tests of the recipe detail screen. open starts the app, launches DetailActivity for
 * a recipe id and waits until its data is loaded. The tests then check the filled views and lists,
 * the cached response, the toasts and dialogs, the mail report, sharing, printing for premium
 * users, and the error dialog when nothing can be loaded.
 */
package com.raldenor.cakerecipes

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.raldenor.cakerecipes.activities.DetailActivity
import com.raldenor.cakerecipes.activities.PurchaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    /**
     * premium 0 is a free user; pass 1 for a premium one.
     */
    private fun open(id: String, premium: Int = 0): DetailActivity {
        startedApp(premium = premium)
        val detail = launch<DetailActivity>(detailIntent(id, "Title"))
        waitFor { detail.isDataLoaded }
        return detail
    }

    /**
     * Runs the toolbar menu item with this id as if the user had chosen it.
     */
    private fun DetailActivity.menu(id: Int) = findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)

    private fun TextView.shown() = text.toString()

    @Test
    fun aRecipeShowsItsDetailsAndIsCached() {
        val detail = open("11")
        assertEquals("Classic Chocolate Layer Cake", detail.recipeNameTextView.shown())
        assertEquals("Margaret Hale", detail.recipeAuthorTextView.shown())
        assertEquals("70 min", detail.durationTextView.shown())
        assertEquals("12 servings", detail.servingsTextView.shown())
        assertEquals("470 kcal", detail.caloriesTextView.shown())
        // The ingredient list shows one row for each entry of the ingredients array.
        assertEquals(detail.ingredientsArray.length(), detail.ingredientsRecyclerView.adapter!!.itemCount)
        // Row index 1 is the second step, and its number reads 2, so step numbers start at 1.
        val step = detail.directionsRecyclerView.row(1)
        assertEquals("2", step.findViewById<TextView>(R.id.stepNoTextView).shown())
        assertEquals(detail.directionsArray.getString(1), step.findViewById<TextView>(R.id.directionTextView).shown())
        val fat = detail.nutritionalfactsRecyclerview.row(0)
        assertEquals("22 g", fat.findViewById<TextView>(R.id.nutritionAmountTextView).shown())
        assertEquals("34 %", fat.findViewById<TextView>(R.id.nutritionPercentageTextView).shown())
        assertEquals(8, detail.nutritionalList.size)
        assertTrue(detail.relatedRecipesList.isNotEmpty())
        assertEquals(View.VISIBLE, detail.relatedRecipesRecyclerView.visibility)
        // Loading the recipe stores exactly one cached response under the detail URL.
        assertEquals(1, db().countDataResponse(detailIntent("11").getStringExtra("url")!!))

        detail.durationTextView.performClick()
        assertEquals(app.getString(R.string.duration_info), ShadowToast.getTextOfLatestToast())
        detail.nutritionalfacts.performClick()
        assertEquals(app.getString(R.string.nutritionfacts), latestDialog().title())

        detail.report_recipe.performClick()
        // The mail intent sits inside the started intent's EXTRA_INTENT, not in the started intent
        // itself.
        val mail = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.parse("mailto:"), mail.data)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Recipe ID : 11"))
    }

    @Test
    fun noCaloriesHideTheNutritionFacts() {
        // Recipe 32 has no calories, so the calories text reads - and the nutrition list is
        // hidden.
        val detail = open("32")
        assertEquals("-", detail.caloriesTextView.shown())
        assertEquals(View.GONE, detail.nutritionalfactsRecyclerview.visibility)
    }

    @Test
    fun offlineWithNothingCachedTheErrorDialogClosesTheScreen() {
        // Nothing listens on localhost port 1, so the load fails and nothing has been cached for
        // this URL.
        startedApp(contentServer = "http://localhost:1/")
        val detail = launch<DetailActivity>(detailIntent("11").putExtra("url", "http://localhost:1/recipeapi/recipedetail.php?recipeid=11&lang=en"))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.connection_error), latestDialog().title())
        // The positive button of the error dialog closes the detail screen.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { detail.isFinishing }
    }

    @Test
    fun sharingSendsTheImageThroughTheFileProviderWithTheRecipeText() {
        val detail = open("11")
        detail.menu(R.id.shareButton)
        val share = sharedIntent()
        // Dropping the last two path segments leaves the provider's content URI, whatever the file
        // name is.
        assertEquals("content://com.raldenor.cakerecipes.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().substringBeforeLast("/").substringBeforeLast("/"))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Classic Chocolate Layer Cake\n\nIngredients\n" + detail.ingredientsArray.getString(0)))
    }

    @Test
    fun printingIsForPremiumUsersAndPrintsThePage() {
        val free = open("11")
        free.menu(R.id.printButton)
        val dialog = ShadowDialog.getLatestDialog()
        // A free user gets the premium dialog, and its button opens the purchase screen.
        assertEquals(app.getString(R.string.you_found_a_premium_feature), dialog.findViewById<TextView>(R.id.textbox1).shown())
        dialog.findViewById<View>(R.id.premiumButton).performClick()
        assertEquals(PurchaseActivity::class.java.name, nextStarted()!!.component!!.className)

        val premium = open("11", premium = 1)
        premium.menu(R.id.printButton)
        // The WebView is created asynchronously, so the test waits for it.
        waitFor { premium.mWebView != null }
        val page = shadowOf(premium.mWebView).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("Classic Chocolate Layer Cake") && page.contains(premium.directionsArray.getString(0)))
        // Finishing the page load clears mWebView.
        shadowOf(premium.mWebView).webViewClient.onPageFinished(premium.mWebView!!, "about:blank")
        assertEquals(null, premium.mWebView)

        // An image that cannot be fetched leaves it out of the printed page.
        prefs().edit().putString("imageServer", "http://localhost:1/").commit()
        // Opened without startedApp, so the changed imageServer stays in effect.
        val offline = launch<DetailActivity>(detailIntent("11", "Title"))
        waitFor { offline.isDataLoaded }
        offline.menu(R.id.printButton)
        waitFor { offline.mWebView != null }
        assertTrue(shadowOf(offline.mWebView).lastLoadDataWithBaseURL.data.contains("Classic Chocolate Layer Cake"))
    }
}
