/*
 * Tests the shopping list: adding an ingredient from a recipe, striking items through, removing
 * them after confirming, and the add dialog. The app is started before each test. struck reads the
 * strike-through bit from a TextView's paint flags.
 */
package com.raldenor.cakerecipes

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.R as MaterialR
import com.raldenor.cakerecipes.activities.DetailActivity
import com.raldenor.cakerecipes.activities.ShoppingListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShoppingListTest {
    @Before
    fun setUp() = startedApp()

    private fun TextView.struck() = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0

    @Test
    fun anIngredientTappedInARecipeShowsInTheShoppingList() {
        val detail = launch<DetailActivity>(detailIntent("11"))
        // The test waits for the detail's data, so its ingredients array and first row can be
        // read.
        waitFor { detail.isDataLoaded }
        val ingredient = detail.ingredientsArray.getString(0)
        val card = detail.ingredientsRecyclerView.row(0)
        card.performClick()
        waitFor { detail.findViewById<View>(MaterialR.id.snackbar_action) != null }
        // Once the snackbar shows, the ingredient is stored exactly once.
        assertEquals(1, db().countShoppingList(ingredient))
        detail.findViewById<View>(MaterialR.id.snackbar_action).performClick()
        val opened = nextStarted()!!
        assertEquals(ShoppingListActivity::class.java.name, opened.component!!.className)
        // The snackbar's action started ShoppingListActivity; that intent is launched here, and
        // its first row must show the same text.
        val list = launch<ShoppingListActivity>(opened)
        assertEquals(ingredient, (list.shoppingListRecyclerView.row(0).findViewById<TextView>(R.id.ingredientTextView)).text.toString())

        // A second tap on the recipe's ingredient takes it off the list again.
        card.performClick()
        assertEquals(0, db().countShoppingList(ingredient))
    }

    @Test
    fun tapStrikesThroughAndBackAndLongPressRemovesAfterConfirming() {
        // 2 eggs is stored before Flour and shows at row 0.
        db().addShoppingList("2 eggs")
        db().addShoppingList("Flour")
        val list = launch<ShoppingListActivity>()
        val text = list.shoppingListRecyclerView.row(0).findViewById<TextView>(R.id.ingredientTextView)
        list.shoppingListRecyclerView.row(0).performClick()
        // A tap strikes the item through and stores status 1; the second tap clears both back to
        // 0.
        assertTrue(text.struck())
        assertEquals(1, db().getStatusShoppingList("2 eggs"))
        list.shoppingListRecyclerView.row(0).performClick()
        assertTrue(!text.struck())
        assertEquals(0, db().getStatusShoppingList("2 eggs"))

        // A long press asks to confirm, and the positive button removes the row from storage and
        // from the shown list.
        list.shoppingListRecyclerView.row(0).performLongClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { list.shoppingList.size == 1 }
        assertEquals(listOf("Flour"), db().getShoppingList())
        list.shoppingListRecyclerView.row(0).performLongClick()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Removing the last item shows the empty text.
        waitFor { list.emptyDataTextview.visibility == View.VISIBLE }
        assertEquals(listOf<String>(), db().getShoppingList())
    }

    @Test
    fun theAddDialogStoresAnItemAndIgnoresAnEmptyOne() {
        val list = launch<ShoppingListActivity>()
        assertEquals(View.VISIBLE, list.emptyDataTextview.visibility)
        // An empty entry is saved first and stores nothing; Cocoa powder then becomes the only
        // item.
        for (typed in listOf("", "Cocoa powder")) {
            list.addItemFAB.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.itemEditText).setText(typed)
            dialog.findViewById<View>(R.id.buttonSave).performClick()
        }
        assertEquals(listOf("Cocoa powder"), db().getShoppingList())
        // The activity's own list follows storage, and the empty text is hidden.
        assertEquals(listOf("Cocoa powder"), list.shoppingList)
        assertEquals(View.GONE, list.emptyDataTextview.visibility)
    }
}
