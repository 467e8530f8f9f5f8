/*
 * Shows related recipes as cards with a cleaned name, a duration and an image fetched by recipe
 * id, and opens DetailActivity for a tapped card. When an interstitial ad is already loaded, a tap
 * first shows that ad and opens the detail screen only after the ad is dismissed or fails to show;
 * otherwise the detail screen opens at once. All cards share the single mInterstitialAd field:
 * loadAd fills it when the adapter is built and again after each ad is used, and each use clears
 * it so one ad is shown at most once.
 */
package com.raldenor.cakerecipes.adapters

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.activities.DetailActivity
import com.raldenor.cakerecipes.datamodels.RecipesData
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.objects.textCleaner

import java.util.ArrayList

class RecyclerRelatedRecipesAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<RecipesData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until a load succeeds, and again after a failed load or after the ad is used; every
     * card tap checks it to pick the ad path or the direct path.
     */
    var mInterstitialAd: InterstitialAd? = null

    class RelatedRecipeItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recipeCardView: CardView = view.findViewById(R.id.recipeCardView)
        val recipeImageView: ImageView = view.findViewById(R.id.recipeImageView)
        val recipeNameTextView: TextView = view.findViewById(R.id.recipeNameTextView)
        val durationTextView: TextView = view.findViewById(R.id.durationTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_related_recipe, parent, false)
        return RelatedRecipeItemHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Starts loading at construction so an ad may already be ready by the first tap.
     */
    init {
        loadAd()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderItem = holder as RelatedRecipeItemHolder

        // Both recipeName and duration must be non-null here, because !! throws a
        // NullPointerException otherwise.
        holderItem.recipeNameTextView.text = textCleaner(list[position].recipeName!!)
        holderItem.durationTextView.text = textCleaner(list[position].duration!!)
        // The image path is imageServer followed by the id and ".webp", so id 42 loads imageServer
        // + "42.webp".
        Glide.with(context)
            .load(SharedPrefValues.imageServer+list[position].id+".webp")
            .centerCrop().into(holderItem.recipeImageView)
        holderItem.recipeCardView.setOnClickListener {
            // The card stays unclickable until itemClick has run in whichever branch below is
            // taken, so repeated taps cannot start the flow twice.
            holderItem.recipeCardView.isClickable = false

            if (mInterstitialAd != null) {
                // This full-screen transparent wait dialog is only shown once the ad reports it is
                // on screen, so it covers the list after the ad closes.
                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialogbox_please_wait)

                val window = dialog.window
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                mInterstitialAd?.show(activity)
                mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Cleared before reloading so the ad that was just shown is never offered
                        // again.
                        mInterstitialAd = null
                        itemClick(position)
                        holderItem.recipeCardView.isClickable = true
                        loadAd()  // Load a new ad.
                        // The dialog is closed 700 ms after the detail activity is started, on the
                        // activity's main looper.
                        val handler = Handler(activity.mainLooper)

                        // Schedule the delay
                        handler.postDelayed({
                            dialog.dismiss()
                        }, 700)
                    }

                    // The failure path opens details and reloads like dismissal does, but it has
                    // no dialog to close, since the dialog is only shown from
                    // onAdShowedFullScreenContent.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        mInterstitialAd = null
                        itemClick(position)
                        holderItem.recipeCardView.isClickable = true
                        loadAd()  // Load a new ad.
                    }

                    override fun onAdShowedFullScreenContent() {
                        dialog.show()
                    }
                }
            } else {
                // No ad is ready, so the detail screen opens immediately and the card is
                // re-enabled.
                itemClick(position)
                holderItem.recipeCardView.isClickable = true
            }
        }
    }

    /**
     * Builds the detail URL from contentServer, the id and lang; for example, id 42 with lang "en"
     * gives contentServer + "recipeapi/recipedetail.php?recipeid=42&lang=en", passed with the id
     * and name as extras.
     */
    fun itemClick(itemPosition: Int){
        val url = SharedPrefValues.contentServer+"recipeapi/recipedetail.php?recipeid=" + list[itemPosition].id + "&lang=" + SharedPrefValues.lang
        val intent = Intent(activity, DetailActivity::class.java)
        intent.putExtra("url",url)
        intent.putExtra("id",list[itemPosition].id)
        intent.putExtra("pageTitle",list[itemPosition].recipeName)
        activity.startActivity(intent)
    }

    /**
     * Loads only when premiumuser is 0; for any other value the field is left as is, so taps keep
     * using the direct path.
     */
    fun loadAd() {
        if(SharedPrefValues.premiumuser == 0){
            val adRequest = AdRequest.Builder().build()

            InterstitialAd.load(activity, activity.getString(R.string.full_ad_unit_id), adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }

            })
        }
    }

}
