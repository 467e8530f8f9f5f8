/*
 * Lists ingredient strings from a JSONArray and lets the user toggle each one on the shopping list
 * kept in SharedPrefValues.db. Each bind asks that store to choose the end icon: unselected when
 * countShoppingList returns 0, selected for any other count. Tapping a card asks the store again,
 * flips the icon, adds or deletes the entry and shows a Snackbar. The raw string is the key in the
 * store, while the displayed text goes through textCleaner.
 */
package com.raldenor.cakerecipes.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.activities.ShoppingListActivity
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.objects.textCleaner

import org.json.JSONArray

class RecyclerIngredientsAdapter(
    val activity: Activity,
    val context: Context,
    val list: JSONArray
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_ingredient, parent, false)
        return IngredientItemHolder(view)
    }

    override fun getItemCount(): Int {
        return list.length()
    }

    /**
     * Because the raw string is the key, two equal entries in the array share one shopping list
     * state and show the same icon.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as IngredientItemHolder
        itemHolder.ingredientTextView.text = textCleaner(list.getString(position))

        if (SharedPrefValues.db.countShoppingList(list.getString(position)) == 0) {
            val drawableEnd =
                ContextCompat.getDrawable(context, R.drawable.baseline_ingredient_unselect_24)
            // The relative end slot puts the icon on the trailing side, which is the right in
            // left-to-right layouts and the left in right-to-left ones.
            itemHolder.ingredientTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                drawableEnd,
                null
            )
        } else {
            val drawableEnd =
                ContextCompat.getDrawable(context, R.drawable.baseline_ingredient_select_24)
            itemHolder.ingredientTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                drawableEnd,
                null
            )
        }

        // The choice between adding and removing comes from the store at tap time, not from the
        // icon shown. The toggle therefore follows the stored state even if that state changed
        // after this row was bound.
        itemHolder.ingredientCardView.setOnClickListener {

            if (SharedPrefValues.db.countShoppingList(list.getString(position)) == 0) {

                val drawableEnd =
                    ContextCompat.getDrawable(context, R.drawable.baseline_ingredient_select_24)
                itemHolder.ingredientTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    drawableEnd,
                    null
                )

                SharedPrefValues.db.addShoppingList(list.getString(position))

                // The Snackbar is anchored to the tapped card. Its action opens
                // ShoppingListActivity so the user can see what was just added.
                Snackbar.make(it, activity.getString(R.string.added_to_shopping_list), Snackbar.LENGTH_LONG)
                    .setAction(activity.getString(R.string.view)) {
                        val intent = Intent(activity, ShoppingListActivity::class.java)
                        activity.startActivity(intent)
                    }.show()
            } else {

                val drawableEnd =
                    ContextCompat.getDrawable(context, R.drawable.baseline_ingredient_unselect_24)
                itemHolder.ingredientTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    drawableEnd,
                    null
                )
                SharedPrefValues.db.deleteShoppingList(list.getString(position))
                // Removal shows a plain Snackbar with no action.
                Snackbar.make(it, activity.getString(R.string.removed_from_shopping_list), Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Holds the card that takes taps and the text view that shows the ingredient and carries the
     * end icon.
     */
    class IngredientItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ingredientCardView: CardView = itemView.findViewById(R.id.ingredientCardView)
        val ingredientTextView: TextView = itemView.findViewById(R.id.ingredientTextView)
    }
}
