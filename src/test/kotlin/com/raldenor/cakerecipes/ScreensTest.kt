/*
 * Checks that every activity builds through setup with its layout, by finding one view in each,
 * that three toolbars fill to their menu sizes and that six dialog layouts inflate. One recipe of
 * the user's own, Lemon drizzle, is stored first, so the screens opened with id 1 have a recipe to
 * show.
 */
package com.raldenor.cakerecipes

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import com.raldenor.cakerecipes.activities.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun everyScreenOpensWithItsLayoutAndMenus() {
        startedApp()
        // Maps each of the eight nutrient keys to "1" and serializes the map as a JSON object,
        // which is passed for both nutrition arguments.
        val nutrition = JSONObject(listOf("totalfat", "saturatedFat", "cholesterol", "sodium", "totalCarbohydrate", "dietaryFiber",
            "sugars", "protein").associateWith { "1" }).toString()
        db().addYourRecipe("Lemon drizzle", "", "Cakes", "[\"1 lemon\"]", "[\"Bake\"]", "40 min", "8", "300", nutrition, nutrition, "Me")
        val grid = Intent(app, GridActivity::class.java).putExtra("url", ContentServer.base + "recipeapi/recipesgrid.php?categoryid=1&lang=en").putExtra("pageTitle", "Cakes")
        // Each entry is an activity, its intent or null for a plain one, and a view its layout
        // must contain.
        val screens: List<Triple<Class<out Activity>, Intent?, Int>> = listOf(
            Triple(StartScreenActivity::class.java, null, R.id.introProgress),
            Triple(LanguageActivity::class.java, null, R.id.language6),
            Triple(HomeActivity::class.java, null, R.id.categoriesRecyclerView),
            Triple(GridActivity::class.java, grid, R.id.recipesRecyclerView),
            Triple(DetailActivity::class.java, detailIntent("11"), R.id.nutritionalfactsRecyclerview),
            Triple(FavoritesActivity::class.java, null, R.id.favoritesRecyclerView),
            Triple(SearchActivity::class.java, null, R.id.tagsRecyclerview),
            Triple(SettingsActivity::class.java, null, R.id.privacyPolicyLinearLayout),
            Triple(ShoppingListActivity::class.java, null, R.id.addItemFAB),
            Triple(PurchaseActivity::class.java, null, R.id.onetimecard),
            Triple(YourRecipesActivity::class.java, null, R.id.addRecipeFAB),
            Triple(AddRecipeActivity::class.java, null, R.id.create),
            Triple(YourRecipesDetailActivity::class.java, Intent(app, YourRecipesDetailActivity::class.java).putExtra("id", "1").putExtra("pageTitle", "Lemon drizzle"), R.id.ingredientsRecyclerView),
        )
        for ((screen, intent, view) in screens) {
            // setup runs the activity through create, start and resume, so a screen that throws
            // while starting fails here.
            val activity = Robolectric.buildActivity(screen, intent ?: Intent(app, screen)).setup().get()
            // The screen's simple name is the failure message.
            assertNotNull(screen.simpleName, activity.findViewById(view))
        }

        // Expected toolbar item counts, waited for since a menu may be filled after setup.
        val menus = mapOf(HomeActivity::class.java to 4, DetailActivity::class.java to 3, YourRecipesDetailActivity::class.java to 4)
        for ((screen, items) in menus) {
            // DetailActivity needs recipe 11's intent; the others get id 1 and the Lemon drizzle
            // title.
            val intent = if (screen == DetailActivity::class.java) detailIntent("11") else Intent(app, screen).putExtra("id", "1").putExtra("pageTitle", "Lemon drizzle")
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
            waitFor { toolbar.menu.size() == items }
        }
        for (dialog in listOf(R.layout.dialogbox_add_grocery_item, R.layout.dialogbox_found_premium_feature, R.layout.dialogbox_please_wait,
                R.layout.dialogbox_progress_with_cancel, R.layout.dialogbox_review_request, R.layout.dialogbox_theme)) {
            // A new SettingsActivity is built for each layout, which is inflated with no parent.
            assertNotNull(LayoutInflater.from(Robolectric.buildActivity(SettingsActivity::class.java).setup().get()).inflate(dialog, null))
        }
    }
}
