/*
 * Shows the saved favorites in a grid, with a text view shown when there are none, and a banner ad
 * below for users whose premiumuser flag is 0. onCreate reads the favorites from
 * SharedPrefValues.db into favoritesList and passes that list to the adapter. onResume refills the
 * same list in place and notifies the adapter. The banner is created in onCreate but sized and
 * loaded only on the first layout pass, because adSize reads the frame's measured width.
 */
package com.raldenor.cakerecipes.activities

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowMetrics
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.MaterialToolbar
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.adapters.RecyclerFavoritesAdapter
import com.raldenor.cakerecipes.objects.SharedPrefValues

class FavoritesActivity : BaseActivity() {

    private lateinit var adapter: RecyclerFavoritesAdapter
    private lateinit var adframe: FrameLayout
    private lateinit var adView: AdView
    lateinit var favoritesRecyclerView: RecyclerView
    lateinit var toolbar: MaterialToolbar
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * onResume clears and refills this list rather than assigning a new one, so the adapter
     * created with it in onCreate is given the changes.
     */
    var favoritesList: ArrayList<String> = arrayListOf()
    /**
     * The global layout listener fires on every layout pass; this flag limits the banner load to
     * the first one.
     */
    private var initialLayoutComplete = false
    lateinit var emptyDataTextview: TextView

    private val adSize: AdSize
        get() {
            val adWidth: Int
            val windowMetrics: WindowMetrics
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowMetrics = windowManager.currentWindowMetrics
                val bounds = windowMetrics.bounds

                // If the frame has not been measured yet its width is 0, so the window width is
                // used instead.
                var adWidthPixels = adframe.width.toFloat()
                adWidthPixels = if(adWidthPixels == 0f){
                    bounds.width().toFloat()
                }else{
                    adWidthPixels
                }

                val density = resources.displayMetrics.density
                // Converts pixels to dp for the ad size, e.g. 1080 px at density 2.75 gives 392
                // dp; below API R a fixed 320 dp is used.
                adWidth = (adWidthPixels / density).toInt()
            } else {
                adWidth = 320
            }

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                adWidth
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorites)

        toolbar = findViewById(R.id.toolbar)
        favoritesRecyclerView = findViewById(R.id.favoritesRecyclerView)
        emptyDataTextview = findViewById(R.id.emptyDataTextview)
        toolbar.title = getString(R.string.favorites)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The column count comes from an integer resource, so it can differ between
        // configurations.
        gridLayoutManager = GridLayoutManager(this, this.resources.getInteger(R.integer.orientation))
        favoritesRecyclerView.layoutManager = gridLayoutManager
        favoritesList = SharedPrefValues.db.getFavorites()
        if (favoritesList.size == 0) {
            emptyDataTextview.visibility = View.VISIBLE
        } else {
            emptyDataTextview.visibility = View.GONE
        }
        adapter = RecyclerFavoritesAdapter(this, this, favoritesList)
        favoritesRecyclerView.adapter = adapter

        adframe = findViewById(R.id.ad_frame)
        // The frame stays hidden for premium users and until the banner has been requested.
        adframe.visibility = View.GONE

        // adView is initialised only in this branch, so loadBanner must not run when premiumuser
        // is not 0.
        if (SharedPrefValues.premiumuser == 0) {
            adView = AdView(this)
            adframe.addView(adView)
            // Load the banner once, after the frame has been laid out and its width is known
            adframe.viewTreeObserver.addOnGlobalLayoutListener {
                if (!initialLayoutComplete) {
                    initialLayoutComplete = true
                    loadBanner()
                    adframe.visibility = View.VISIBLE

                }
            }
        }
    }

    private fun loadBanner() {
        adView.adUnitId = resources.getString(R.string.banner_ad_unit_id)
        // Reading adSize here, on the first layout pass, means adframe already has a width.
        adView.setAdSize(adSize)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // ArrayList equality compares elements in order, so a reordered list also counts as a
        // change.
        val tempFavorites = SharedPrefValues.db.getFavorites()
        // The list is reloaded only when the favorites have changed.
        if (favoritesList != tempFavorites) {
            favoritesList.clear()
            favoritesList.addAll(tempFavorites)
            if (favoritesList.size == 0) {
                emptyDataTextview.visibility = View.VISIBLE
            } else {
                emptyDataTextview.visibility = View.GONE
            }
            // Rebinds every visible item, since the list may have changed anywhere.
            adapter.notifyDataSetChanged()
        }

    }
}
