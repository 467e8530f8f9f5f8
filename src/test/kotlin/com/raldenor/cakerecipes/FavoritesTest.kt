/*
 * Drives the recipe detail's favourite heart and the favourites list, checking the stored counts
 * after each step. detail opens a recipe and returns only once its data is loaded and the heart
 * item is visible, so taps and icon checks see the finished menu. heart taps that item through
 * onOptionsItemSelected and returns it, so iconRes can read the drawable it was built from. The
 * second test checks a free limit of five favourites that a premium start lifts.
 */
package com.raldenor.cakerecipes

import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.google.android.material.R as MaterialR
import com.raldenor.cakerecipes.activities.DetailActivity
import com.raldenor.cakerecipes.activities.FavoritesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    private fun detail(id: String): DetailActivity = launch<DetailActivity>(detailIntent(id)).also { d ->
        waitFor { d.isDataLoaded && d.toolbar.menu.findItem(R.id.favoriteButton)?.isVisible == true }
    }

    private fun DetailActivity.heart(): MenuItem = toolbar.menu.findItem(R.id.favoriteButton).also { onOptionsItemSelected(it) }
    private fun MenuItem.iconRes() = shadowOf(icon).createdFromResId

    @Test
    fun theHeartAddsAFavouriteThatTheListShowsNewestFirstAndOpensAndASecondTapRemovesIt() {
        startedApp()
        assertEquals(View.VISIBLE, launch<FavoritesActivity>().emptyDataTextview.visibility)
        // Favourite 12 is stored before 11 is hearted, so a newest-first list puts 11's title
        // above Older favourite.
        db().addFavorite("12", """{"data":[{"id":"12","recipeName":"Older favourite","duration":"1 min","calories":"0"}]}""")

        val detail = detail("11")
        val heart = detail.heart()
        assertEquals(1, db().countFavorite("11"))
        assertEquals(R.drawable.baseline_favorite_red_24, heart.iconRes())
        waitFor { detail.findViewById<View>(MaterialR.id.snackbar_action) != null }
        detail.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        // The snackbar's action started the favourites list, and that intent is launched here.
        val list = launch<FavoritesActivity>(nextStarted()!!)
        assertEquals(View.GONE, list.emptyDataTextview.visibility)
        assertEquals(listOf("Classic Chocolate Layer Cake", "Older favourite"),
            (0..1).map { list.favoritesRecyclerView.row(it).findViewById<TextView>(R.id.recipeNameTextView).text.toString() })
        list.favoritesRecyclerView.row(0).performClick()
        assertOpensRecipe(nextStarted(), "11", "Classic Chocolate Layer Cake")

        // A second tap on the same heart removes 11, and the MenuItem held from the first tap
        // shows the border icon again.
        detail.heart()
        assertEquals(0, db().countFavorite("11"))
        assertEquals(R.drawable.baseline_favorite_border_24, heart.iconRes())
    }

    @Test
    fun freeUsersKeepFiveFavouritesAndPremiumUsersMore() {
        startedApp()
        // Ids 24 to 27 make four favourites, so recipe 11 brings the count to five.
        for (id in 24..27) db().addFavorite("$id", "{}")
        detail("11").heart()
        assertEquals(5, db().countAllFavorites())

        // A sixth is refused: 12 is not stored and the free-limit dialog shows.
        detail("12").heart()
        assertEquals(0, db().countFavorite("12"))
        assertEquals(app.getString(R.string.you_have_reached_the_free_limit),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textbox1).text.toString())

        // With premium = 1 the five stored favourites remain, and 12 becomes the sixth.
        startedApp(premium = 1)
        detail("12").heart()
        assertEquals(6, db().countAllFavorites())
    }
}
