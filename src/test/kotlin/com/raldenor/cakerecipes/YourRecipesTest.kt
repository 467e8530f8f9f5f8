package com.raldenor.cakerecipes

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.raldenor.cakerecipes.activities.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class YourRecipesTest {
    @Before
    fun setUp() = startedApp()

    private val nutrients = listOf("totalfat", "saturatedFat", "cholesterol", "sodium", "totalCarbohydrate", "dietaryFiber", "sugars", "protein")

    // Every field but the image URL; eight different daily values, 14 g of fat (21.5 %) rounds up, and protein is a decimal with spaces.
    private val fields = mapOf(R.id.erecipename to "Lemon drizzle", R.id.eauthorname to "Ann", R.id.eduration to "40 min",
        R.id.eservings to "8", R.id.calories to "300", R.id.englishtags to "Cakes", R.id.eingredients to "1 lemon\n200 g flour",
        R.id.edirections to "Mix\nBake", R.id.etotalfat to "14", R.id.esaturatedfat to "3", R.id.echolesterol to "30",
        R.id.esodium to "460", R.id.etotalCarbohydrate to "90", R.id.edietaryFiber to "2", R.id.esugars to "7", R.id.eprotein to " 12.5 ")

    private fun addRecipe(name: String = "Lemon drizzle", imageurl: String = "") = JSONObject(nutrients.associateWith { "1" }).toString().let {
        db().addYourRecipe(name, imageurl, "Cakes", "[\"1 lemon\",\"200 g flour\"]", "[\"Mix\",\"Bake\"]", "40 min", "8", "300", it, it, "Ann")
    }

    @Test
    fun theListShowsTheStoredRecipesAndATapOpensOne() {
        addRecipe("Lemon drizzle")
        addRecipe("Carrot cake")
        val list = launch<YourRecipesActivity>()
        assertEquals(View.GONE, list.emptyDataTextview.visibility)
        assertEquals(listOf("Carrot cake", "40 min", "300 kcal"), texts(list.yourRecipesRecyclerView.row(0)))
        list.yourRecipesRecyclerView.row(0).performClick()
        val opened = nextStarted()!!
        assertEquals(YourRecipesDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(listOf("2", "Carrot cake"), listOf(opened.getStringExtra("id"), opened.getStringExtra("pageTitle")))
    }

    @Test
    fun anAddedRecipeIsStoredWithItsDailyValuesAndShowsInTheListOnReturn() {
        val controller = Robolectric.buildActivity(YourRecipesActivity::class.java).setup()
        val list = controller.get()
        assertEquals(View.VISIBLE, list.emptyDataTextview.visibility)
        list.addRecipeFAB.performClick()
        val opened = nextStarted()!!
        assertEquals(AddRecipeActivity::class.java.name, opened.component!!.className)

        controller.pause()
        val add = launch<AddRecipeActivity>(opened)
        fields.forEach { (id, value) -> add.findViewById<EditText>(id).setText(value) }
        add.create.performClick()
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        val recipe = JSONObject(db().getYourRecipes().single()).getJSONArray("data").getJSONObject(0)
        assertEquals(listOf("", "Ann", "8", "[\"1 lemon\",\"200 g flour\"]", "[\"Mix\",\"Bake\"]"),
            listOf("imageurl", "author", "servings", "ingredients", "directions").map { recipe.getString(it) })
        val percent = JSONObject(recipe.getString("nutripercentage"))
        assertEquals(listOf("22 %", "15 %", "10 %", "20 %", "30 %", "8 %", "28 %", "25 %"), nutrients.map { percent.getString(it) })
        assertEquals("12.5 g", JSONObject(recipe.getString("nutrifacts")).getString("protein"))

        controller.resume()
        assertEquals(View.GONE, list.emptyDataTextview.visibility)
        assertEquals(listOf("Lemon drizzle", "40 min", "300 kcal"), texts(list.yourRecipesRecyclerView.row(0)))
    }

    @Test
    fun everyFieldButTheImageUrlIsRequired() {
        val add = launch<AddRecipeActivity>()
        for (blank in fields.keys) {
            fields.forEach { (id, value) -> add.findViewById<EditText>(id).setText(if (id == blank) "" else value) }
            ShadowToast.reset()
            add.create.performClick()
            assertEquals(app.getString(R.string.fill_the_details), ShadowToast.getTextOfLatestToast())
        }
        assertEquals(0, db().countYourRecipes())
    }

    private fun detail(imageurl: String = ""): YourRecipesDetailActivity {
        addRecipe(imageurl = imageurl)
        return launch(Intent(app, YourRecipesDetailActivity::class.java).putExtra("id", "1").putExtra("pageTitle", "Lemon drizzle"))
    }

    @Test
    fun theDetailShowsTheStoredRecipe() {
        val d = detail()
        assertEquals(listOf("Lemon drizzle", "Ann", "40 min", "8", "300 kcal"), listOf(d.recipeNameTextView, d.recipeAuthorTextView,
            d.durationTextView, d.servingsTextView, d.caloriesTextView).map { it.text.toString() })
        assertEquals(listOf("1 lemon", "200 g flour"), (0..1).flatMap { texts(d.ingredientsRecyclerView.row(it)) })
        assertEquals(listOf("1", "Mix", "2", "Bake"), (0..1).flatMap { texts(d.directionsRecyclerView.row(it)) })
    }

    /** The page that the print menu item loads into the activity's print WebView. */
    private fun YourRecipesDetailActivity.printedPage(): String {
        shadowOf(this).clickMenuItem(R.id.printButton)
        val printView = YourRecipesDetailActivity::class.java.getDeclaredField("mWebView").apply { isAccessible = true }
        waitFor { printView.get(this) != null }
        return shadowOf(printView.get(this) as WebView).lastLoadDataWithBaseURL.data
    }

    @Test
    fun aRecipeWithoutAnImageSharesAndPrints() {
        val d = detail()
        shadowOf(d).clickMenuItem(R.id.shareButton)
        val share = sharedIntent()
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://com.raldenor.cakerecipes.provider/"))
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Lemon drizzle\n"))

        assertTrue(d.printedPage().contains("Lemon drizzle"))
    }

    @Test
    fun aRecipeWhoseImageCannotBeFetchedPrintsWithoutIt() {
        val d = detail("http://localhost:1/cake.jpg")
        assertTrue(d.printedPage().contains("Lemon drizzle"))
    }

    @Test
    fun deleteAsksFirstThenDeletesAndEditIsUnavailable() {
        val d = detail()
        shadowOf(d).clickMenuItem(R.id.editButton)
        assertEquals(app.getString(R.string.currently_unavailable), ShadowToast.getTextOfLatestToast())

        shadowOf(d).clickMenuItem(R.id.deleteButton)
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.delete_recipe), dialog.title())
        assertEquals(1, db().countYourRecipes())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { d.isFinishing }
        assertEquals(0, db().countYourRecipes())
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast())
    }
}
