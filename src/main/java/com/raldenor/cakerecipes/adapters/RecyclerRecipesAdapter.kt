/*
 * Feeds a RecyclerView with recipe cards and native ad rows, and picks each row's type from the
 * entry's id. Recipe rows load an image by id and show the name, duration and calories. Ids
 * divisible by 20 get a lock icon. Tapping a locked card opens a premium dialog. Tapping any other
 * card shows the cached interstitial if one is ready, then opens the detail screen. The single
 * interstitial lives in mInterstitialAd: loadAd fills it when the adapter is built and again after
 * each shown or failed ad.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.activities.DetailActivity
import com.raldenor.cakerecipes.activities.PurchaseActivity
import com.raldenor.cakerecipes.datamodels.RecipesData
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.objects.textCleaner

/**
 * activity hosts the dialogs, the ads and the detail navigation, while context serves Glide and
 * the premium dialog.
 */
class RecyclerRecipesAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<RecipesData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until a load succeeds, and set back to null on failed loads, dismissals and failed
     * shows; the click handler reads it to decide whether an ad comes before navigation.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * getItemViewType returns these values, and onCreateViewHolder and onBindViewHolder branch on
     * them.
     */
    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_AD = 1
    }

    /**
     * Looks up the row's views once per inflation, so binding doesn't search the view tree again.
     */
    class RecipeItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recipeCardView: CardView = view.findViewById(R.id.recipeCardView)
        val recipeImageView: ImageView = view.findViewById(R.id.recipeImageView)
        val recipeNameTextView: TextView = view.findViewById(R.id.recipeNameTextView)
        val durationTextView: TextView = view.findViewById(R.id.durationTextView)
        val caloriesTextView: TextView = view.findViewById(R.id.caloriesTextView)
        val recipeLockImageView: ImageView = view.findViewById(R.id.recipeLockImageView)
    }

    class ItemAdHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nativeadview: NativeAdView = view.findViewById(R.id.nativeadview)
    }

    /**
     * Starts fetching an interstitial at construction, so one may be ready before the first tap.
     */
    init {
        loadAd()
    }

    /**
     * Any viewType other than VIEW_TYPE_ITEM falls through to the ad layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recipe_with_lock, parent, false)
            return RecipeItemHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ad_item_recipe, parent, false)
        return ItemAdHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Only entries whose id is exactly "-" become ad rows; ids "1", "-", "2" give types 0, 1, 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (list[position].id == "-") VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VIEW_TYPE_ITEM -> {
                val holderItem = holder as RecipeItemHolder
                // recipeName must be non-null for recipe rows, or the !! throws.
                holderItem.recipeNameTextView.text = textCleaner(list[position].recipeName!!)
                Glide.with(context)
                    .load(SharedPrefValues.imageServer + list[position].id + ".webp")
                    .centerCrop()
                    .into(holderItem.recipeImageView)

                // Every 20th recipe is premium
                val recipeID = list[position].id!!.toInt()
                // The id is parsed as an Int, so a non-numeric id throws; "40" gives 40 % 20 == 0
                // and shows the lock, while "41" hides it. Visibility is set in both branches
                // because a recycled holder keeps the previous row's state.
                if (recipeID % 20 == 0) {
                    holderItem.recipeLockImageView.visibility = View.VISIBLE
                } else {
                    holderItem.recipeLockImageView.visibility = View.GONE
                }

                holderItem.recipeCardView.setOnClickListener {
                    // Disabling the card blocks repeat taps while an ad or navigation is pending;
                    // every path below turns it back on.
                    holderItem.recipeCardView.isClickable = false
                    val recipeID = list[position].id!!.toInt()
                    // Repeats the lock test at tap time, so locked recipes never reach itemClick
                    // from here.
                    if (recipeID % 20 == 0) {
                        premiumRecipeDialogbox()
                        holderItem.recipeCardView.isClickable = true
                    } else {
                        // With no ad cached, the tap navigates at once.
                        if (mInterstitialAd != null) {
                            // A full-screen transparent wait dialog that covers the list from the
                            // moment the ad appears until shortly after it closes.
                            val dialog = Dialog(activity)
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            dialog.setContentView(R.layout.dialogbox_please_wait)
                            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                            mInterstitialAd?.show(activity)
                            // Navigation continues inside this callback, so the detail screen
                            // opens only after the ad is dismissed or fails to show.
                            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                                // Called when fullscreen content is dismissed
                                override fun onAdDismissedFullScreenContent() {
                                    // Clearing the field makes later taps skip ads until the new
                                    // loadAd request succeeds.
                                    mInterstitialAd = null
                                    itemClick(position)
                                    holderItem.recipeCardView.isClickable = true
                                    loadAd()
                                    val mainHandler = Handler(activity.mainLooper)
                                    // Dismisses the wait dialog 700 ms after the ad closes, which
                                    // keeps the list covered while DetailActivity starts.
                                    mainHandler.postDelayed({
                                        dialog.dismiss()
                                    }, 700)
                                }

                                // Called when fullscreen content failed to show
                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                    // Takes the same continuation as a dismissal, but no wait
                                    // dialog was shown, so none is dismissed.
                                    mInterstitialAd = null
                                    itemClick(position)
                                    holderItem.recipeCardView.isClickable = true
                                    loadAd()
                                }

                                // Called when fullscreen content is shown
                                override fun onAdShowedFullScreenContent() {
                                    // Shows the wait dialog only once an ad has actually appeared.
                                    dialog.show()
                                }
                            }

                        } else {
                            itemClick(position)
                            holderItem.recipeCardView.isClickable = true
                        }
                    }


                }

                // A calories value of "0" hides the field; any other value, such as "250", shows
                // "250 kcal".
                var calories: String = "-"
                if (list[position].calories != "0") {
                    calories = list[position].calories + " kcal"
                    holderItem.caloriesTextView.visibility = View.VISIBLE
                } else {
                    holderItem.caloriesTextView.visibility = View.GONE
                }
                // duration must be non-null, or the !! throws.
                holderItem.durationTextView.text = textCleaner(list[position].duration!!)
                holderItem.caloriesTextView.text = calories
            }

            VIEW_TYPE_AD -> {
                val adHolder = holder as ItemAdHolder
                // Each bind of an ad row builds its own AdLoader, and the loaded ad fills the
                // NativeAdView of the holder captured at that bind.
                val adLoader =
                    AdLoader.Builder(
                        activity, activity.getString(R.string.native_ad_unit_content)
                    )
                        .forNativeAd { nativeAd: NativeAd ->
                            populateNativeAdView(
                                nativeAd,
                                adHolder.nativeadview
                            )
                        }
                        .build()
                adLoader.loadAd(AdRequest.Builder().build())
            }
        }
    }

    /**
     * Builds the detail URL from contentServer, the entry's id and the current language; id 7
     * gives recipeapi/recipedetail.php?recipeid=7&lang= followed by SharedPrefValues.lang. The URL
     * goes to DetailActivity along with the id and the uncleaned recipe name.
     */
    internal fun itemClick(itemPosition: Int) {
        val url =
            SharedPrefValues.contentServer + "recipeapi/recipedetail.php?recipeid=" + list[itemPosition].id + "&lang=" + SharedPrefValues.lang

        val intent = Intent(activity, DetailActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("id", list[itemPosition].id)
        intent.putExtra("pageTitle", list[itemPosition].recipeName)
        activity.startActivity(intent)
    }

    /**
     * Registers the headline, media and call-to-action views with the NativeAdView and fills them.
     * nativeAd is assigned last, after the asset views are bound.
     */
    private fun populateNativeAdView(nativeContentAd: NativeAd, adView: NativeAdView) {
        adView.headlineView = adView.findViewById<TextView>(R.id.contentad_headline)
        adView.mediaView = adView.findViewById<MediaView>(R.id.contentad_image)
        adView.callToActionView = adView.findViewById<Button>(R.id.contentad_call_to_action)

        (adView.headlineView as TextView).text = nativeContentAd.headline

        val mediaContent = nativeContentAd.mediaContent
        // Media content can be null, and the media view is then left untouched.
        if (mediaContent != null) {
            adView.mediaView?.setMediaContent(mediaContent)
        }

        if (nativeContentAd.callToAction == null) {
            // INVISIBLE rather than GONE keeps the button's layout space when the ad has no call
            // to action.
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeContentAd.callToAction
        }
        adView.nativeAd = nativeContentAd
    }

    /**
     * Builds a cancelable dialog with 50% background dim; its button opens PurchaseActivity and
     * closes the dialog.
     */
    private fun premiumRecipeDialogbox() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialogbox_found_premium_feature, null)

        val dialog = MaterialAlertDialogBuilder(context)
            .setCancelable(true)
            .setView(dialogView)
            .create()

        val dialogWindow = dialog.window
        dialogWindow?.setDimAmount(0.5f)

        val btnBuyPremiumCard = dialogView.findViewById<MaterialButton>(R.id.premiumButton)
        val textBox1 = dialogView.findViewById<TextView>(R.id.textbox1)
        val textBox2 = dialogView.findViewById<TextView>(R.id.textbox2)

        // Fills both text boxes from string resources.
        textBox1.text = activity.getString(R.string.you_found_a_premium_recipe)
        textBox2.text = activity.getString(R.string.recipe_premium_message)

        btnBuyPremiumCard.setOnClickListener {
            val intent = Intent(context, PurchaseActivity::class.java)
            context.startActivity(intent)
            dialog.dismiss()
        }

        dialog.show()
    }

    fun loadAd() {
        // No request is made when premiumuser is anything but 0. With no ad cached, those taps go
        // straight to the detail screen.
        if (SharedPrefValues.premiumuser == 0) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                activity, activity.getString(R.string.full_ad_unit_id), adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Nothing here retries a failed load; loadAd runs again only from init,
                        // from the ad callbacks, or from an outside caller.
                        mInterstitialAd = null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The load callback arrives later, so a tap before then finds the field
                        // still null and skips the ad.
                        mInterstitialAd = interstitialAd
                    }
                }
            )
        }
    }
}
