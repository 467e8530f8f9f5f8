/*
 * Binds category entries to cards, each showing the cleaned name and an image loaded by Glide from
 * categoryimageServer plus the id plus ".webp". Tapping a card opens GridActivity with a
 * recipes-grid URL for that category and language. When an interstitial ad has loaded, the ad is
 * shown first, and the navigation runs from its dismiss or failed-to-show callback. One
 * mInterstitialAd field is shared by all cards; it is requested at construction and again after
 * each use, and only when premiumuser is 0. Entries whose categoryid is "-" get the ad view type,
 * use the same layout, and receive no binding.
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
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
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
import com.raldenor.cakerecipes.activities.GridActivity
import com.raldenor.cakerecipes.datamodels.CategoriesData
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.objects.textCleaner
import android.view.View

class RecyclerCategoriesAdapter(val activity: Activity, val context: Context, val list: ArrayList<CategoriesData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until a load succeeds, and set back to null as soon as an ad is dismissed or fails to
     * show. A non-null value means an ad is ready for the next tap.
     */
    var mInterstitialAd: InterstitialAd? = null

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_AD = 1
    }

    /**
     * Requesting at construction gives the ad time to load before the first tap.
     */
    init {
        loadAd()
    }

    /**
     * Both view types inflate item_category and return a CategoryItemHolder, so only
     * onBindViewHolder treats them differently.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == VIEW_TYPE_AD) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
            CategoryItemHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
            return CategoryItemHolder(view)
        }
    }


    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * A categoryid of "-" marks an ad slot; any other id is a normal category.
     */
    override fun getItemViewType(position: Int): Int {
        // For ads logic, particular conditions
        return when(list[position].categoryid) {
            "-" -> {
                VIEW_TYPE_AD
            }
            else -> {
                VIEW_TYPE_ITEM
            }
        }
    }


    /**
     * Only VIEW_TYPE_ITEM rows get text, an image and a click listener here. Ad-type rows are left
     * as inflated or recycled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                (holder as CategoryItemHolder).categoryNameTextView.text = textCleaner(list[position].categoryname)
                // The image URL is built from the id, for example id "12" loads
                // categoryimageServer + "12.webp", cropped to fill the card.
                Glide.with(context)
                        .load((SharedPrefValues.categoryimageServer + list[position].categoryid + ".webp"))
                        .centerCrop()
                        .into(holder.categoryImageView)
                // The listener uses the position captured when this row was bound.
                holder.categoryCardView.setOnClickListener {
                    // Disabling the card blocks repeat taps while an ad is pending. Every path
                    // below turns it back on.
                    holder.categoryCardView.isClickable = false
                    if(mInterstitialAd != null) { // Only showing ad IF it was properly loaded
                        // Prepares a "please wait" dialog, shown while the ad is displayed
                        val dialog = Dialog(activity)
                        // A full-screen transparent dialog with no title, shown only once the ad
                        // reports it is on screen.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(R.layout.dialogbox_please_wait)
                        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                        // Showing ad
                        mInterstitialAd?.show(activity)

                        // Doing something after dismissing/not-displaying ad
                        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            // After the user closes the ad, the field is cleared, the category
                            // opens, the card is enabled, and a new ad is requested. The dialog
                            // stays 700 ms longer so it covers the switch to the next screen.
                            override fun onAdDismissedFullScreenContent() {
                                mInterstitialAd = null
                                itemClick(position)
                                holder.categoryCardView.isClickable = true
                                loadAd()
                                // To show "please wait" briefly as loading takes them to the new activity.
                                Handler(activity.mainLooper).postDelayed({ dialog.dismiss() }, 700)
                            }

                            // The ad never appeared, so the dialog was never shown and needs no
                            // dismissal. The tap still navigates and a new ad is requested.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                mInterstitialAd = null
                                itemClick(position)
                                holder.categoryCardView.isClickable = true
                                loadAd()
                            }

                            override fun onAdShowedFullScreenContent() {
                                dialog.show()
                            }
                        }
                    } else {
                        // No ad is ready, so the tap navigates at once.
                        itemClick(position)
                        holder.categoryCardView.isClickable = true
                    }
                }
            }
        }
    }


    /**
     * Builds the URL contentServer + "recipeapi/recipesgrid.php?categoryid=" + id + "&lang=" +
     * lang. For example, id 7 with lang "en" ends in "categoryid=7&lang=en". It passes the URL
     * along with the uncleaned category name as the page title.
     */
    internal fun itemClick(itemPosition: Int) {
        // Starting activity
        val url = SharedPrefValues.contentServer + "recipeapi/recipesgrid.php?categoryid=" + list[itemPosition].categoryid + "&lang=" + SharedPrefValues.lang
        val intent = Intent(activity, GridActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("pageTitle", list[itemPosition].categoryname)
        activity.startActivity(intent)
    }


    fun loadAd() {
        // Premium users (premiumuser not 0) never request ads, so mInterstitialAd stays null and
        // every tap navigates directly.
        if(SharedPrefValues.premiumuser == 0) {
            val adRequest = AdRequest.Builder().build()
            // Loading is asynchronous; the field changes only when one of these callbacks runs.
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


    class CategoryItemHolder(view: View): RecyclerView.ViewHolder(view) {
        val categoryImageView: ImageView = view.findViewById(R.id.categoryImageView)
        val categoryNameTextView: TextView = view.findViewById(R.id.categoryNameTextView)
        val categoryCardView: CardView = view.findViewById(R.id.categoryCardView)
    }
}
