/*
 * Shows each favorite recipe as a card, where each list entry is a raw JSON string whose "data"
 * array holds the recipe in its first element. onCreateViewHolder inflates item_recipe into a
 * RecipeItemHolder. onBindViewHolder parses the string again on every bind, fills in the name,
 * image, duration and calories, and makes the card open DetailActivity. The server addresses and
 * the language come from SharedPrefValues each time a row is bound or tapped.
 */
package com.raldenor.cakerecipes.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.activities.DetailActivity
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.objects.textCleaner

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * The adapter reads the list in place, and getItemCount follows its size, so whoever changes the
 * list must also notify the adapter.
 */
class RecyclerFavoritesAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recipe, parent, false)
        return RecipeItemHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as RecipeItemHolder
        println(list[position])
        // JSONObject and getJSONArray throw JSONException unless the entry is an object with a
        // "data" array.
        val parentObject = JSONObject(list[position])
        val parentArray : JSONArray = parentObject.getJSONArray("data")

        // When "data" is empty, this bind sets none of the views.
        if (parentArray.length() > 0) {
            val recipeObject: JSONObject = parentArray.getJSONObject(0)

            itemHolder.recipeNameTextView.text = textCleaner(recipeObject.getString("recipeName"))

            // Load the recipe image from the image server, center-cropped
            Glide.with(context)
                .load(SharedPrefValues.imageServer + recipeObject.getString("id") + ".webp")
                .centerCrop()
                .into(itemHolder.recipeImageView)

            // The URL and extras are built at tap time, so later changes to contentServer or lang
            // still apply. For id "42", the query ends in recipeid=42&lang= followed by the
            // language. pageTitle gets the raw recipeName, not the cleaned text shown on the card.
            itemHolder.recipeCardView.setOnClickListener {
                val url =
                    SharedPrefValues.contentServer + "recipeapi/recipedetail.php?recipeid=${recipeObject.getString("id")}" +
                            "&lang=" + SharedPrefValues.lang
                val intent = Intent(activity, DetailActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("id", recipeObject.getString("id"))
                intent.putExtra("pageTitle", recipeObject.getString("recipeName"))
                activity.startActivity(intent)
            }

            val calories: String
            // The value is compared as text. "250" gives "250 kcal" with the view visible, while
            // "0" gives "-" with the view hidden. Visibility is set in both branches because a
            // recycled holder may still carry the state of an earlier row.
            if (recipeObject.getString("calories") != "0") {
                calories = recipeObject.getString("calories") + " kcal"
                itemHolder.caloriesTextView.visibility = View.VISIBLE
            } else {
                calories = "-"
                itemHolder.caloriesTextView.visibility = View.GONE
            }

            itemHolder.durationTextView.text = textCleaner(recipeObject.getString("duration"))
            itemHolder.caloriesTextView.text = calories
        }
    }

    /**
     * Looks up the five child views once per inflated item, so binds don't repeat findViewById.
     */
    class RecipeItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recipeCardView: CardView = itemView.findViewById(R.id.recipeCardView)
        val recipeImageView: ImageView = itemView.findViewById(R.id.recipeImageView)
        val recipeNameTextView: TextView = itemView.findViewById(R.id.recipeNameTextView)
        val durationTextView: TextView = itemView.findViewById(R.id.durationTextView)
        val caloriesTextView: TextView = itemView.findViewById(R.id.caloriesTextView)
    }
}
