/*
 * Shows one recipe's detail screen, with its image, metadata, ingredients, directions, nutrition
 * and related recipes, and offers share, print, favorite and report actions. onCreate binds views
 * and reads the intent extras, then takes the recipe JSON from the local db cache when it is
 * there, or fetches it over the network otherwise. jsonProcess fills the activity's fields and
 * lists from that JSON, and showResult builds the UI from them. showResult then sets isDataLoaded
 * and rebuilds the options menu so the recipe actions appear. Favorites and printing depend on
 * premiumuser, and favorite changes are also reported to contentServer through requestServer.
 */
package com.raldenor.cakerecipes.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.adapters.RecyclerDirectionsAdapter
import com.raldenor.cakerecipes.adapters.RecyclerIngredientsAdapter
import com.raldenor.cakerecipes.adapters.RecyclerNutritionDetailsAdapter
import com.raldenor.cakerecipes.adapters.RecyclerRelatedRecipesAdapter
import com.raldenor.cakerecipes.datamodels.NutritionData
import com.raldenor.cakerecipes.datamodels.RecipesData
import com.raldenor.cakerecipes.objects.SharedPrefValues.contentServer
import com.raldenor.cakerecipes.objects.SharedPrefValues.db
import com.raldenor.cakerecipes.objects.SharedPrefValues.imageServer
import com.raldenor.cakerecipes.objects.SharedPrefValues.lang
import com.raldenor.cakerecipes.objects.SharedPrefValues.premiumuser
import com.raldenor.cakerecipes.objects.textCleaner

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the parsed recipe state between jsonProcess and showResult. The menu handlers later read
 * the same fields to share, print and save favorites.
 */
class DetailActivity : BaseActivity() {

    /**
     * The request URL, which also serves as the key for the cached response in db for both the
     * cache lookup and addFavorite.
     */
    private lateinit var urlString: String
    private lateinit var pageTitle: String
    lateinit var toolbar: MaterialToolbar
    lateinit var recipeImageView: ImageView
    lateinit var recipeNameTextView: TextView
    lateinit var recipeAuthorTextView: TextView
    lateinit var durationTextView: TextView
    lateinit var servingsTextView: TextView
    lateinit var caloriesTextView: TextView
    lateinit var ingredientsRecyclerView: RecyclerView
    lateinit var directionsRecyclerView: RecyclerView
    lateinit var relatedRecipesRecyclerView: RecyclerView
    lateinit var nutritionalfactsRecyclerview: RecyclerView
    lateinit var nutritionalfacts: TextView
    lateinit var morerecipesTextView: TextView
    lateinit var separatorView6: View
    lateinit var report_recipe: TextView
    lateinit var separatorView3: View
    lateinit var contentLoadingProgressIndicator: LinearProgressIndicator
    /**
     * Only ever set to null in this class; the print path works with a local WebView instead.
     */
    var mWebView: WebView? = null
    private lateinit var id: String
    /**
     * Filled by jsonProcess from the first element of the "data" array; each stays an empty string
     * if that array is empty.
     */
    var recipeId: String = ""
    var recipeName: String = ""
    var categories: String = ""
    var author: String = ""
    var duration: String = ""
    var servings: String = ""
    var calories:String = ""
    /**
     * Set only when jsonProcess finds a non-empty "data" array, so showResult, shareImage and
     * printing need that to have happened first, or reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var directionsArray: JSONArray
    lateinit var ingredientsArray: JSONArray
    /**
     * jsonProcess appends to both lists and never clears them, so each call adds more entries.
     */
    var relatedRecipesList: ArrayList<RecipesData> = ArrayList()
    var nutritionalList: ArrayList<NutritionData> = ArrayList()
    /**
     * Chosen in onCreate from the favorites table and applied to the menu icon in
     * onCreateOptionsMenu.
     */
    @DrawableRes
    var favoriteMenuResId: Int = R.drawable.baseline_favorite_border_24
    /**
     * Stays false until showResult finishes; onCreateOptionsMenu hides the share, print and
     * favorite items while it is false.
     */
    var isDataLoaded: Boolean = false
    private lateinit var ingredientsLayoutManager: GridLayoutManager
    private lateinit var relatedRecipesLayoutManager: LinearLayoutManager
    private lateinit var directionsLayoutManager: GridLayoutManager
    private lateinit var nutritionLayoutManager: LinearLayoutManager

    /**
     * Title of the app chooser that opens when the user reports a recipe.
     */
    val FEEDBACK_CHOOSER_TITLE = "Report Problem"
    val EMAIL_ADDRESS = "support@recipes.example"
    private fun getFeedbackEmailAddress(): Array<String?> {
        return arrayOf(EMAIL_ADDRESS)
    }
    private fun getFeedbackEmailSubject(): String {
        return getString(R.string.report_recipe)
    }
    /**
     * Puts recipeId into the email body so a report names the recipe. Before the data loads,
     * recipeId is empty.
     */
    private fun getFeedbackInformation(): String {
        return "Recipe ID : $recipeId" + "\nExplain the problem for immediate resolution of the matter.\n_________________"
    }
    /**
     * Returns the first run of digits in the text as an Int. For example, "1h 30m" gives 1 and "45
     * min" gives 45. Text with no digits, or digits too large for an Int, gives null.
     */
    fun extractNumberFromString(inputString: String): Int? {
        val pattern = Regex("\\d+") // Regular expression to match digits
        val matchResult = pattern.find(inputString)
        return matchResult?.value?.toIntOrNull()
    }

    /**
     * Views must be bound before the cache branch below, because the cached path calls showResult
     * synchronously and that touches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        recipeImageView = findViewById<ImageView>(R.id.recipeImageView)
        recipeNameTextView = findViewById<TextView>(R.id.recipeNameTextView)
        recipeAuthorTextView = findViewById<TextView>(R.id.recipeAuthorTextView)
        durationTextView = findViewById<TextView>(R.id.durationTextView)
        servingsTextView = findViewById<TextView>(R.id.servingsTextView)
        caloriesTextView = findViewById<TextView>(R.id.caloriesTextView)
        ingredientsRecyclerView = findViewById<RecyclerView>(R.id.ingredientsRecyclerView)
        directionsRecyclerView = findViewById<RecyclerView>(R.id.directionsRecyclerView)
        relatedRecipesRecyclerView = findViewById<RecyclerView>(R.id.relatedRecipesRecyclerView)
        nutritionalfactsRecyclerview = findViewById<RecyclerView>(R.id.nutritionalfactsRecyclerview)
        nutritionalfacts = findViewById<TextView>(R.id.nutritionalfacts)
        morerecipesTextView = findViewById<TextView>(R.id.morerecipesTextView)
        separatorView6 = findViewById<View>(R.id.separatorView6)
        contentLoadingProgressIndicator = findViewById<LinearProgressIndicator>(R.id.contentLoadingProgressIndicator)
        report_recipe = findViewById<TextView>(R.id.report_recipe)
        separatorView3 = findViewById<View>(R.id.separatorView3)

        // A missing extra turns into the four-character text "null" through toString, because
        // getStringExtra returns null.
        urlString = intent.getStringExtra("url").toString()
        pageTitle = intent.getStringExtra("pageTitle").toString()
        id = intent.getStringExtra("id").toString()

        // The title starts as the pageTitle passed in, and showResult replaces it with the recipe
        // name once the data arrives.
        toolbar.title = textCleaner(pageTitle)
        setSupportActionBar(toolbar)
        // Show the back button (up arrow) in the toolbar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recipeNameTextView.text = textCleaner(pageTitle)
        // The image URL is built as imageServer, then the id, then ".webp". The share action uses
        // the same URL.
        Glide.with(this)
            .load(imageServer + id + ".webp")
            .centerCrop()
            .into(recipeImageView)


        // This must run before the menu is first created, so onCreateOptionsMenu can show the
        // filled or outlined heart icon.
        if (db.countFavorite(id) == 0) {
            favoriteMenuResId = R.drawable.baseline_favorite_border_24
        }else{
            favoriteMenuResId = R.drawable.baseline_favorite_red_24
        }

        // IF DATA IS EXIST IN DB THEN LOAD FROM DB OR LOAD FROM SERVER
        if (db.countDataResponse(urlString) == 0) {
            // The progress bar shows only on the network path; showResult hides it again.
            contentLoadingProgressIndicator.visibility = View.VISIBLE
            loadDataFromServer(urlString)
        }else{
            // Cached path: the stored response is parsed and shown right away on the main thread,
            // with no network call.
            jsonProcess(db.getDataResponse(urlString))
            // SHOW IN UI THREAD
            showResult()
        }

        //--------------------------------------------
        report_recipe.setOnClickListener {
            // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps. The
            // address, subject and body go in as extras.
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            emailIntent.setData(Uri.parse("mailto:"))
            emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress())
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getFeedbackEmailSubject())
            emailIntent.putExtra(Intent.EXTRA_TEXT, getFeedbackInformation())
            startActivity(
                Intent.createChooser(
                    emailIntent,
                    FEEDBACK_CHOOSER_TITLE
                )
            )
        }

        //--------------------------------------------
        nutritionalfacts.setOnClickListener {
            // Explains the nutrition facts section in a dialog. It has no buttons, so it is
            // dismissed by tapping outside or pressing back.
            val dialogBuilder = MaterialAlertDialogBuilder(this@DetailActivity, R.style.CustomAlertDialog)
            dialogBuilder.setTitle(this@DetailActivity.getString(R.string.nutritionfacts))
            dialogBuilder.setMessage(this@DetailActivity.getString(R.string.nutritionfacts_info))
            dialogBuilder.show()
        }

        // The duration, calories and servings labels each show a short toast explaining their
        // value.
        durationTextView.setOnClickListener {
            Toast.makeText(this, this.getString(R.string.duration_info), Toast.LENGTH_SHORT).show()
        }

        caloriesTextView.setOnClickListener {
            Toast.makeText(this, this.getString(R.string.calories_info), Toast.LENGTH_SHORT).show()
        }

        servingsTextView.setOnClickListener {
            Toast.makeText(this, this.getString(R.string.servings_info), Toast.LENGTH_SHORT).show()
        }


        // Load the banner ads based on the user type
        val adFrameLayout = findViewById<FrameLayout>(R.id.ad_frame)
        val separatorView7 = findViewById<View>(R.id.separatorView7)
        // The ad frame and its separator start hidden, so premium users never see an empty ad
        // slot.
        adFrameLayout.visibility = View.GONE
        separatorView7.visibility = View.GONE
        // Premium 0 = Not Premium
        if (premiumuser == 0) {
            // Inline adaptive banner with a width of 320 dp; its height is chosen for the current
            // orientation.
            val adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, 320)
            // Instantiate an AdView object.
            val adView = AdView(this)
            adView.adUnitId = (resources.getString(R.string.banner_ad_unit_id))
            adView.setAdSize(adSize)
            adFrameLayout.addView(adView)
            adFrameLayout.visibility = View.VISIBLE
            separatorView7.visibility = View.VISIBLE

            // The ad loads only after the AdView is in the frame and its unit id and size are set.
            val adRequest: AdRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }

    }

    /**
     * A malformed URL is swallowed, leaving url null, and null is then passed on to readUrlText.
     */
    fun loadDataFromServer(urlString: String) {
        var url: URL? = null
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
        }

        // The download runs on the IO dispatcher inside lifecycleScope, so it is cancelled when
        // the activity is destroyed.
        val dataFromServerDeferred = lifecycleScope.async(Dispatchers.IO) {
            // Perform network operation and return the result
            readUrlText(url)
        }

        // Update UI with the result
        lifecycleScope.launch(Dispatchers.Main) {
            // The still-pending Deferred goes to loadDataFromServerUpdate on the main thread,
            // together with the activity and the URL used as the cache key.
            loadDataFromServerUpdate(dataFromServerDeferred,this@DetailActivity,urlString)
        }
    }

    // Result after load data from server (Process JSON)
    fun jsonProcess(data:String) {
        // The response needs a "data" array and a "relatedRecipes" array at the top level. A
        // missing key or a missing field makes getJSONArray or getString throw JSONException.
        val mainRootData = JSONObject(data)
        val mainDataRoot = mainRootData.getJSONArray("data") // This is array type
        // Only the first element of "data" is used; any others are ignored.
        if (mainDataRoot.length() > 0) {
            val displayDataobject = mainDataRoot.getJSONObject(0)  // This is Object type
            recipeId = displayDataobject.getString("id")
            recipeName = displayDataobject.getString("recipeName")
            categories = displayDataobject.getString("categories")
            author = displayDataobject.getString("author")
            duration = displayDataobject.getString("duration")
            servings =  displayDataobject.getString("servings")
            calories = displayDataobject.getString("calories")
            // These four fields hold JSON encoded as strings, so each is read with getString and
            // parsed a second time.
            directionsArray = JSONArray(displayDataobject.getString("directions"))
            ingredientsArray = JSONArray(displayDataobject.getString("ingredients"))
            // "nutripercentage" gives each nutrient's percentage and "nutrifacts" gives its
            // amount, and both are looked up with the same key.
            val per = JSONObject(displayDataobject.getString("nutripercentage"))
            val fact = JSONObject(displayDataobject.getString("nutrifacts"))
            // PUT NUTRITION INFO INTO ITEMS LIST
            nutritionalList.add(NutritionData(getString(R.string.totalfat), fact.getString("totalfat"), per.getString("totalfat"),"#009685"))
            nutritionalList.add(NutritionData(getString(R.string.saturatedFat), fact.getString("saturatedFat"),per.getString("saturatedFat"),"#fca206"))
            nutritionalList.add(NutritionData(getString(R.string.cholesterol), fact.getString("cholesterol"), per.getString("cholesterol"),"#f3656f"))
            nutritionalList.add(NutritionData(getString(R.string.sodium), fact.getString("sodium"), per.getString("sodium"),"#7a61cc"))
            nutritionalList.add(NutritionData(getString(R.string.totalCarbohydrate), fact.getString("totalCarbohydrate"), per.getString("totalCarbohydrate"), "#ff7918"))
            nutritionalList.add(NutritionData(getString(R.string.dietaryFiber), fact.getString("dietaryFiber"), per.getString("dietaryFiber"), "#2196F3"))
            nutritionalList.add(NutritionData(getString(R.string.sugars), fact.getString("sugars"), per.getString("sugars"), "#dd2c26"))
            nutritionalList.add(NutritionData(getString(R.string.protein), fact.getString("protein"), per.getString("protein"), "#8BC34A"))
        }
        // LOAD RELATED RECIPES
        val relatedRecipesData = mainRootData.getJSONArray("relatedRecipes")
        // Each related recipe keeps only its id, name, duration and calories. An empty array
        // leaves the list empty, and showResult then hides that section.
        for (count in 0 until relatedRecipesData.length()) {
            val displayRelatedRecipesDataobject = relatedRecipesData.getJSONObject(count)
            relatedRecipesList.add(
                RecipesData(
                    displayRelatedRecipesDataobject.getString("id"),
                    displayRelatedRecipesDataobject.getString("recipeName"),
                    displayRelatedRecipesDataobject.getString("duration"),
                    displayRelatedRecipesDataobject.getString("calories")
                )
            )
        }
    }

    // Result after load data from server (SHOW)
    fun showResult(){
        // Needs jsonProcess to have filled the fields and arrays first. It is called right after
        // it on the cached path.
        recipeNameTextView.text = textCleaner(recipeName)
        // Show result in toolbar
        toolbar.title = textCleaner(recipeName)
        recipeAuthorTextView.text = textCleaner(author)

        durationTextView.text = textCleaner(duration)
        servingsTextView.text = textCleaner(servings)

        // A calories value of exactly "0" shows as "-" and hides the whole nutrition section. Any
        // other value gets a unit, so "250" becomes "250 kcal".
        if (calories == "0"){
            calories = "-"
            nutritionalfacts.visibility = View.GONE
            nutritionalfactsRecyclerview.visibility = View.GONE
            separatorView3.visibility = View.GONE
        }else{
            calories = "$calories kcal"
        }
        caloriesTextView.text = calories

        //--------INGREDIENTS PROCESS---------------
        ingredientsLayoutManager = GridLayoutManager(this, 1)
        // Ingredients and directions each use a one-column grid, so items stack vertically one per
        // row.
        ingredientsRecyclerView.layoutManager = ingredientsLayoutManager
        ingredientsRecyclerView.adapter = RecyclerIngredientsAdapter(this@DetailActivity,this,ingredientsArray)

        //--------DIRECTIONS PROCESS---------------
        directionsLayoutManager = GridLayoutManager(this, 1)
        directionsRecyclerView.layoutManager = directionsLayoutManager
        directionsRecyclerView.adapter = RecyclerDirectionsAdapter(this@DetailActivity,this,directionsArray)

        //--------RELATED RECIPES PROCESS-----------
        if (relatedRecipesList.size == 0){
            // With no related recipes, the header, list and separator are all hidden instead of
            // leaving an empty strip.
            morerecipesTextView.visibility = View.GONE
            relatedRecipesRecyclerView.visibility = View.GONE
            separatorView6.visibility = View.GONE
        }else{
            relatedRecipesLayoutManager = LinearLayoutManager(this)
            // Related recipes scroll horizontally.
            relatedRecipesLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            relatedRecipesRecyclerView.layoutManager = relatedRecipesLayoutManager
            relatedRecipesRecyclerView.adapter = RecyclerRelatedRecipesAdapter(this@DetailActivity,this,relatedRecipesList)
        }

        //--------NUTRITION PROCESS----------------
        nutritionLayoutManager = LinearLayoutManager(this)
        nutritionLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        nutritionalfactsRecyclerview.layoutManager = nutritionLayoutManager
        nutritionalfactsRecyclerview.adapter = RecyclerNutritionDetailsAdapter(this@DetailActivity, this, nutritionalList)

        // Hides the progress bar that onCreate showed on the network path; on the cached path it
        // is already hidden.
        contentLoadingProgressIndicator.visibility = View.GONE

        isDataLoaded = true

        // Calls onCreateOptionsMenu again, which now reveals the share, print and favorite items
        // because isDataLoaded is true.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.detail_menu, menu)
        // Icon shows whether the recipe is saved in the favorite DB
        val favoriteIcon: MenuItem = menu!!.findItem(R.id.favoriteButton)
        // menu is forced non-null here. The icon comes from favoriteMenuResId, which onCreate
        // sets.
        favoriteIcon.setIcon(favoriteMenuResId)

        // The share, print and favorite actions need the parsed arrays, so they stay hidden until
        // showResult has run.
        if (isDataLoaded) {
            menu.findItem(R.id.shareButton).isVisible = true
            menu.findItem(R.id.printButton).isVisible = true
            menu.findItem(R.id.favoriteButton).isVisible = true
        } else {
            menu.findItem(R.id.shareButton).isVisible = false
            menu.findItem(R.id.printButton).isVisible = false
            menu.findItem(R.id.favoriteButton).isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each branch handles its own item, and the result of super is returned for every item,
        // handled or not.
        when (item.itemId) {
            android.R.id.home -> {
                // Back button closes the current activity
                finish()
            }
            R.id.shareButton -> {
                // Load the image using Glide and get a Bitmap
                val builder = Glide.with(this) .asBitmap()
                // Glide decodes the recipe image into a Bitmap for sharing. The Bitmap is written
                // to a cache file and then shared along with the recipe text.
                builder.load(imageServer + id + ".webp") .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val imageUri = saveBitmapAndGetUri(resource)
                            // The Uri from saveBitmapAndGetUri is forced non-null here.
                            shareImage(imageUri!!)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                    })
            }
            // Free users (premiumuser == 0) get the upgrade dialog; other users print straight
            // away.
            R.id.printButton -> {
                // This is premium feature
                if (premiumuser == 0) {
                    // Show you found premium feature

                    premiumPrintDialogbox()

                } else { // This is for premium users
                    // Prints the cleaned recipe name, the image URL and both JSON arrays through
                    // an off-screen WebView.
                    doWebViewPrint(textCleaner(recipeName), imageServer+id+".webp",ingredientsArray,directionsArray)
                }
            }
            // The favorites table is checked again when tapped, so the action toggles based on
            // what is stored, not on the icon shown.
            R.id.favoriteButton -> {
                // If not exist in favorite DB then add
                if (db.countFavorite(id) == 0) {
                    // Free users may keep only a limited number of favorites
                    if (premiumuser != 0 || db.countAllFavorites() < 5 ) {
                        // Notify the server that the recipe was added to favorites
                        requestServer(contentServer + "recipeapi/recipefavoriteplus.php?recipeid=$id&lang=${lang}")
                        // The favorite stores the cached response for urlString, so the favorites
                        // screen can use it later. Free users can add one only while fewer than 5
                        // are saved, so at most 5.
                        db.addFavorite(id,db.getDataResponse(urlString))
                        item.setIcon(R.drawable.baseline_favorite_red_24)

                        val demoSnack = Snackbar.make(
                            findViewById(android.R.id.content),
                            getString(R.string.added_to_favorites),
                            Snackbar.LENGTH_LONG
                        )
                        // The snackbar's action opens FavoritesActivity.
                        val snackWithAction = demoSnack.setAction(getString(R.string.view)) {
                            this@DetailActivity.startActivity(
                                Intent(
                                    this@DetailActivity,
                                    FavoritesActivity::class.java))
                        }
                        snackWithAction.show()

                    }else{
                        premiumFavoriteDialogbox()
                    }

                } else { // If already exist in favorite DB then delete
                    // Notify the server that the recipe was removed from favorites
                    requestServer(contentServer + "recipeapi/recipefavoriteminus.php?recipeid=$id&lang=${lang}")
                    // Removing a favorite deletes the row and resets this item's icon; no limit
                    // applies.
                    db.deleteFavorite(id)
                    item.setIcon(R.drawable.baseline_favorite_border_24)
                    val demoSnack = Snackbar.make(
                        findViewById(android.R.id.content),
                        getString(R.string.removed_from_favorites),
                        Snackbar.LENGTH_LONG
                    )
                    demoSnack.show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Auto generate Temp Image File
    private fun saveBitmapAndGetUri(bitmap: Bitmap): Uri? {
        // Uses one fixed file name in the external cache directory, so each share overwrites the
        // previous image.
        val file = File(externalCacheDir, "shared_image.jpg")
        try {
            val outputStream = FileOutputStream(file)
            // The image is written as JPEG at quality 100. On an IOException the trace is printed
            // and a Uri is still returned for the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The authority "$packageName.provider" must match a FileProvider declared in the
        // manifest, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(this, "$packageName.provider", file)
    }

    // Share Function
    private fun shareImage(imageUri: Uri) {
        // Each ingredient and each direction is cleaned and put on its own line. An empty array
        // leaves its section as an empty string.
        var length = ingredientsArray.length()
        val contents = StringBuilder()
        var ingredients = ""
        var steps = ""
        for (d in 0 until length) {
            contents.append(textCleaner(ingredientsArray.get(d).toString()) )
            contents.append("\n")
            ingredients = contents.toString()
        }
        length = directionsArray.length()
        val contents1 = StringBuilder()
        for (d in 0 until length) {
            contents1.append(textCleaner(directionsArray.get(d).toString()) )
            contents1.append("\n")
            steps = contents1.toString()
        }
        // The shared text is the recipe name, then the ingredients and steps under their localized
        // headings, then a store link built from the packagename string resource.
        val text = textCleaner(recipeName)+"\n\n"+this.getString(R.string.ingredients)+"\n"+ingredients+"\n\n"+this.getString(
            R.string.steps)+"\n"+steps+"\n\n"+ this.getString(R.string.get_more_recipes) + "https://play.google.com/store/apps/details?id="+this.getString(
            R.string.packagename)

        // The image/jpeg type with EXTRA_STREAM attaches the image, and EXTRA_TEXT carries the
        // recipe text.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(shareIntent, "Share"))
    }

    private fun doWebViewPrint(recipename:String,imageurl: String, ingredientsDataList: JSONArray, directionsDataList: JSONArray) {

        // The WebView is never attached to a layout; it exists only to render the page for
        // printing.
        val webView = WebView(this)

        // Returning false lets the WebView load URLs itself instead of handing them to another
        // app.
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Printing has to wait until the page has finished loading, or the print adapter would
            // render incomplete content.
            override fun onPageFinished(view: WebView, url: String) {
                createWebPrintJob(view)
                mWebView = null
            }
        })

        // GlobalScope is not bound to this activity's lifecycle. loadPrintBitmap fetches the image
        // here, off the main thread, and then loads the page into webView on the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            // Passes the coroutine scope, the WebView, the image URL, both arrays, the name and
            // the activity to loadPrintBitmap.
            loadPrintBitmap(this, webView, imageurl, ingredientsDataList, directionsDataList, recipename, this@DetailActivity)
        }
    }

    private fun createWebPrintJob(webView: WebView) {
        val printManager = this
            .getSystemService(Context.PRINT_SERVICE) as PrintManager
        // The job name joins the app name, an underscore, the current time in milliseconds and
        // ".pdf", so each print gets a distinct name.
        val jobName = this.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".pdf"
        val printAdapter = webView.createPrintDocumentAdapter(jobName)
        // Default PrintAttributes let the system print dialog choose the paper and layout.
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    } //end createWebPrintJob

    /**
     * Both premium dialogs inflate the same layout and differ only in their two messages. The
     * button opens PurchaseActivity and dismisses the dialog.
     */
    private fun premiumPrintDialogbox() {
        val dialogs = LayoutInflater.from(this@DetailActivity)
            .inflate(R.layout.dialogbox_found_premium_feature, null)
        val mBuilder = MaterialAlertDialogBuilder(this@DetailActivity)
            .setCancelable(true)
            .setView(dialogs)

        val mAlertDialog = mBuilder.create()
        // Dims the screen behind the dialog to half strength.
        mAlertDialog.window?.setDimAmount(0.5F)
        // The layout must contain premiumButton, textbox1 and textbox2, or the casts fail.
        val okbutton = dialogs.findViewById(R.id.premiumButton) as MaterialButton
        val message1 = dialogs.findViewById(R.id.textbox1) as TextView
        val message2 = dialogs.findViewById(R.id.textbox2) as TextView
        message1.text = getString(R.string.you_found_a_premium_feature)
        message2.text = getString(R.string.print_premium_message)
        okbutton.setOnClickListener {
            this@DetailActivity.startActivity(Intent(this@DetailActivity, PurchaseActivity::class.java))
            mAlertDialog.dismiss()
        }
        mAlertDialog.show()

    }
    /**
     * Shown when a free user tries to add a favorite while 5 are already saved.
     */
    private fun premiumFavoriteDialogbox() {
        val dialogs = LayoutInflater.from(this@DetailActivity)
            .inflate(R.layout.dialogbox_found_premium_feature, null)
        val mBuilder = MaterialAlertDialogBuilder(this@DetailActivity)
            .setCancelable(true)
            .setView(dialogs)

        val mAlertDialog = mBuilder.create()
        mAlertDialog.window?.setDimAmount(0.5F)
        val okbutton = dialogs.findViewById(R.id.premiumButton) as MaterialButton
        val message1 = dialogs.findViewById(R.id.textbox1) as TextView
        val message2 = dialogs.findViewById(R.id.textbox2) as TextView
        message1.text = getString(R.string.you_have_reached_the_free_limit)
        message2.text = getString(R.string.favorite_premium_message)
        okbutton.setOnClickListener {
            this@DetailActivity.startActivity(Intent(this@DetailActivity, PurchaseActivity::class.java))
            mAlertDialog.dismiss()
        }
        mAlertDialog.show()

    }

    /**
     * Fire-and-forget call with the same URL handling as loadDataFromServer: a malformed URL
     * reaches readUrlText as null.
     */
    fun requestServer(urlString: String) {
        // Used for the favorite count calls to contentServer, with the recipe id and lang in the
        // query string.
        var url: URL? = null
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
        }
        // Like loadDataFromServer, the request runs on the IO dispatcher in lifecycleScope and is
        // cancelled with the activity.
        val dataFromServerDeferred = lifecycleScope.async(Dispatchers.IO) {
            // Perform network operation and return the result
            readUrlText(url)
        }

        // Update UI with the result
        lifecycleScope.launch(Dispatchers.Main) {
            // awaitServerRequest receives the pending result on the main thread; the favorite
            // toggle does not wait for it.
            awaitServerRequest(dataFromServerDeferred)
        }
    }
}
