/*
 * Shows a list of JSON strings as recipe cards. Each string is parsed, and the first object of its
 * "data" array supplies the name, image, duration and calories. Tapping a card opens
 * YourRecipesDetailActivity with that object's id and name. onCreateViewHolder inflates
 * item_recipe into a RecipeItemHolder, and onBindViewHolder fills it. The activity starts the
 * detail screen, and the context feeds Glide.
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
import com.raldenor.cakerecipes.activities.YourRecipesDetailActivity
import com.raldenor.cakerecipes.objects.textCleaner

import org.json.JSONObject

class RecyclerYourRecipesAdapter(val activity: Activity, val context: Context, val list: ArrayList<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_recipe, parent, false)
        return RecipeItemHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder returns a RecipeItemHolder for every view
        // type.
        val itemHolder = holder as RecipeItemHolder

        println(list[position])
        // JSONObject throws JSONException on malformed text or a missing "data" key, and nothing
        // here catches it.
        val data = JSONObject(list[position]).getJSONArray("data")
        // An empty "data" array sets nothing on the holder.
        if (data.length() > 0) {
            val jsonObject = data.getJSONObject(0)

            itemHolder.recipeNameTextView.text = textCleaner(jsonObject.getString("recipeName"))

            Glide.with(context).load(jsonObject.getString("imageurl"))
                .centerCrop().into(itemHolder.recipeImageView)

            // The listener captures this item's jsonObject, so each rebind replaces it with the
            // current item's id and name.
            itemHolder.recipeCardView.setOnClickListener {
                val intent = Intent(activity, YourRecipesDetailActivity::class.java)
                intent.putExtra("id", jsonObject.getString("id"))
                intent.putExtra("pageTitle", jsonObject.getString("recipeName"))
                activity.startActivity(intent)
            }
            // For example, a calories value of "250" shows as "250 kcal", and unlike the name and
            // duration it skips textCleaner.
            val caloriesTxt =
                jsonObject.getString("calories") + " kcal"
            itemHolder.durationTextView.text = textCleaner(jsonObject.getString("duration"))
            itemHolder.caloriesTextView.text = caloriesTxt
        }
    }

    class RecipeItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recipeCardView: CardView = itemView.findViewById(R.id.recipeCardView)
        val recipeImageView: ImageView = itemView.findViewById(R.id.recipeImageView)
        val recipeNameTextView: TextView = itemView.findViewById(R.id.recipeNameTextView)
        val durationTextView: TextView = itemView.findViewById(R.id.durationTextView)
        val caloriesTextView: TextView = itemView.findViewById(R.id.caloriesTextView)
    }
}
