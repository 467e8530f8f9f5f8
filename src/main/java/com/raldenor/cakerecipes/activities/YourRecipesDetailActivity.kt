/*
 * Shows one recipe the user saved locally, read from the app database by the id passed in the
 * launching intent. onCreate binds the views, reads the record's JSON, and calls jsonProcess to
 * fill the fields, arrays and lists. It then calls showResult to push that state into the views
 * and adapters; this order matters because showResult reads what jsonProcess sets. The toolbar
 * menu can share the recipe image and text, print it through an off-screen WebView, delete the
 * record after a confirmation dialog, or report that editing is unavailable. A text link opens an
 * email chooser to report a problem with the recipe.
 */
package com.raldenor.cakerecipes.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Build
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.print.PrintAttributes
import android.print.PrintManager

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.adapters.RecyclerDirectionsAdapter
import com.raldenor.cakerecipes.adapters.RecyclerIngredientsAdapter
import com.raldenor.cakerecipes.adapters.RecyclerNutritionDetailsAdapter
import com.raldenor.cakerecipes.adapters.RecyclerRelatedRecipesAdapter
import com.raldenor.cakerecipes.datamodels.NutritionData
import com.raldenor.cakerecipes.datamodels.RecipesData
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.objects.textCleaner

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Screen state lives in fields that onCreate fills once; the menu actions later read the same
 * fields, so they reflect what was parsed at startup.
 */
class YourRecipesDetailActivity : BaseActivity() {
    /**
     * Views are bound by findViewById in onCreate; being lateinit, reading any of them before that
     * point throws.
     */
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
    lateinit var morerecipesTextView: TextView
    lateinit var separatorView6: View
    lateinit var contentLoadingProgressIndicator: LinearProgressIndicator

    lateinit var report_recipe : TextView
    /**
     * Recipe fields start empty and are filled by jsonProcess from the first "data" entry;
     * recipeId is the id inside the JSON, used only in the report email, not the database key.
     */
    var recipeId = ""
    var imageurl = ""
    var recipeName = ""
    var categories = ""
    var author = ""
    var duration = ""
    var servings = ""
    var calories = ""

    /**
     * Assigned only when the "data" array has an entry, yet showResult, share and print all read
     * them, so an empty array leaves them unset and those reads throw.
     */
    lateinit var directionsArray: JSONArray
    lateinit var ingredientsArray: JSONArray

    /**
     * jsonProcess appends to both lists without clearing them, so a second call would show every
     * row twice.
     */
    var relatedRecipesList = ArrayList<RecipesData>()
    var nutritionalList = ArrayList<NutritionData>()

    /**
     * Created in showResult; relatedRecipesLayoutManager is only created when there are related
     * recipes.
     */
    private lateinit var relatedRecipesLayoutManager: LinearLayoutManager
    private lateinit var nutritionLayoutManager: LinearLayoutManager

    private lateinit var ingredientsLayoutManager: GridLayoutManager
    private lateinit var directionsLayoutManager: GridLayoutManager

    /**
     * Comes from the "pageTitle" extra; a missing extra turns into the text "null" through
     * toString().
     */
    private lateinit var pageTitle : String

    val FEEDBACK_CHOOSER_TITLE = "Report Problem"


    /**
     * Recipient for problem reports; getFeedbackEmailAddress wraps it in an array because
     * EXTRA_EMAIL takes a String array.
     */
    val EMAIL_ADDRESS = "feedback@recipes.example"

    /**
     * Database key of the saved recipe, used both to load it in onCreate and to delete it from the
     * menu.
     */
    private lateinit var yourRecipeId : String



    /**
     * Startup order is: bind views, read extras, set up the toolbar, load and parse the record,
     * render it, then wire the report link. The database read runs on the main thread before the
     * first frame.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        toolbar = findViewById(R.id.toolbar)
        recipeImageView = findViewById(R.id.recipeImageView)
        recipeNameTextView = findViewById(R.id.recipeNameTextView)
        recipeAuthorTextView = findViewById(R.id.recipeAuthorTextView)
        durationTextView = findViewById(R.id.durationTextView)
        servingsTextView = findViewById(R.id.servingsTextView)
        caloriesTextView = findViewById(R.id.caloriesTextView)
        ingredientsRecyclerView = findViewById(R.id.ingredientsRecyclerView)
        directionsRecyclerView = findViewById(R.id.directionsRecyclerView)
        relatedRecipesRecyclerView = findViewById(R.id.relatedRecipesRecyclerView)
        nutritionalfactsRecyclerview = findViewById(R.id.nutritionalfactsRecyclerview)
        morerecipesTextView = findViewById(R.id.morerecipesTextView)
        separatorView6 = findViewById(R.id.separatorView6)
        contentLoadingProgressIndicator = findViewById(R.id.contentLoadingProgressIndicator)
        report_recipe = findViewById(R.id.report_recipe)


        pageTitle = intent.getStringExtra("pageTitle").toString()
        yourRecipeId = intent.getStringExtra("id").toString()

        toolbar.title = pageTitle
        // Enabling home-as-up makes the toolbar arrow arrive as android.R.id.home in
        // onOptionsItemSelected, which finishes the screen.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The title in the body comes from the intent extra, not from the recipeName parsed out of
        // the JSON.
        recipeNameTextView.text = textCleaner(pageTitle)


        // Assumes the database was opened before this screen starts.
        val db = SharedPrefValues.db

        // yourRecipeId comes from the "id" extra; a missing extra becomes the text "null" and
        // toInt() throws, as does an empty result list on get(0).
        var jsonString = db.getYourRecipe(yourRecipeId.toInt()).get(0)

        // jsonProcess must finish first, since showResult reads the lateinit arrays and the lists
        // it fills.
        jsonProcess(jsonString);
        showResult()


        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps; the extras
        // prefill recipient, subject and body.
        report_recipe.setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress())
            intent.putExtra(Intent.EXTRA_SUBJECT, getFeedbackEmailSubject())
            intent.putExtra(Intent.EXTRA_TEXT, getFeedbackInformation())
            startActivity(Intent.createChooser(intent, FEEDBACK_CHOOSER_TITLE))
        }

    }

    private fun getFeedbackEmailAddress(): Array<String?> {
        return arrayOf(EMAIL_ADDRESS)
    }

    /**
     * Subject is the same string resource as the report link's label.
     */
    private fun getFeedbackEmailSubject(): String {
        return getString(R.string.report_recipe);
    }

    /**
     * The body starts with the JSON recipe id so the report points to one recipe; for id "42" it
     * begins "Recipe ID : 42", then a prompt and an underscore separator.
     */
    private fun getFeedbackInformation(): String {
        var message = "Recipe ID : $recipeId";
        message += "\nExplain the problem for immediate resolution of the matter."+"\n_________________"

        return message
    }

    /**
     * Expects an object with a "data" array and a "relatedRecipes" array. Inside a recipe,
     * "directions", "ingredients", "nutripercentage" and "nutrifacts" are strings holding JSON, so
     * each is parsed a second time. getString throws JSONException on a missing key, and nothing
     * here catches it, so a malformed record fails onCreate.
     */
    fun jsonProcess(data: String) {


        var parentJsonObject = JSONObject(data)

        // The recipe details are held in the "data" array of the main json object.
        val dataArray = parentJsonObject.getJSONArray("data")


        // With an empty array, every field stays empty, both arrays stay unset and the nutrition
        // list stays empty; related recipes are still parsed below.
        if (dataArray.length() > 0) {
            // Only the first entry of the array is used as the recipe's data.
            val currentRecipe: JSONObject =
                dataArray.getJSONObject(0)
            recipeId = currentRecipe.getString("id")
            recipeName = currentRecipe.getString("recipeName")
            imageurl = currentRecipe.getString("imageurl")
            if (imageurl == "") {
                imageurl = "android.resource://$packageName/${R.mipmap.ic_launcher}"
            }
            categories = currentRecipe.getString("categories")
            author = currentRecipe.getString("author")
            duration = currentRecipe.getString("duration")
            servings = currentRecipe.getString("servings")
            calories = currentRecipe.getString("calories")

            // getting the directions json array from the recipe full data object/
            directionsArray = JSONArray(currentRecipe.getString("directions"));
            // The ingredients string is JSON array text, for example "[\"2 eggs\",\"1 cup
            // sugar\"]", which becomes a two-element array here.
            ingredientsArray = JSONArray(currentRecipe.getString("ingredients"));

            // nutripercentage and nutrifacts hold the same eight keys. The first gives each
            // nutrient's percentage, the second its amount, and the two are paired by key below.
            var nutriPercentageObject =
                JSONObject(currentRecipe.getString("nutripercentage"));
            var totalfat_percentage = nutriPercentageObject.getString("totalfat");
            var saturatedFat_percentage = nutriPercentageObject.getString("saturatedFat");
            var cholesterol_percentage = nutriPercentageObject.getString("cholesterol");
            var sodium_percentage = nutriPercentageObject.getString("sodium");
            var totalCarbohydrate_percentage = nutriPercentageObject.getString("totalCarbohydrate");
            var dietaryFiber_percentage = nutriPercentageObject.getString("dietaryFiber");
            var sugars_percentage = nutriPercentageObject.getString("sugars");
            var protein_percentage = nutriPercentageObject.getString("protein");

            var facts = JSONObject(currentRecipe.getString("nutrifacts"));
            var totalfat = facts.getString("totalfat");
            var saturatedFat = facts.getString("saturatedFat");
            var cholesterol = facts.getString("cholesterol");
            var sodium = facts.getString("sodium");
            var totalCarbohydrate = facts.getString("totalCarbohydrate");
            var dietaryFiber = facts.getString("dietaryFiber");
            var sugars = facts.getString("sugars");
            var protein = facts.getString("protein");

            // Eight entries go in a fixed order, each with a localized label, amount, percentage
            // and hex color. This order is the left-to-right order of the horizontal nutrition
            // list.
            nutritionalList.add(
                NutritionData(
                    getString(R.string.totalfat),
                    totalfat,
                    totalfat_percentage,
                    "#009685"
                )
            );
            nutritionalList.add(
                NutritionData(
                    getString(R.string.saturatedFat),
                    saturatedFat,
                    saturatedFat_percentage,
                    "#fca206"
                )
            );
            nutritionalList.add(
                NutritionData(
                    getString(R.string.cholesterol),
                    cholesterol,
                    cholesterol_percentage,
                    "#f3656f"
                )
            );
            nutritionalList.add(
                NutritionData(
                    getString(R.string.sodium),
                    sodium,
                    sodium_percentage,
                    "#7a61cc"
                )
            );
            nutritionalList.add(
                NutritionData(
                    getString(R.string.totalCarbohydrate),
                    totalCarbohydrate,
                    totalCarbohydrate_percentage,
                    "#ff7918"
                )
            );
            nutritionalList.add(
                NutritionData(
                    getString(R.string.dietaryFiber),
                    dietaryFiber,
                    dietaryFiber_percentage,
                    "#2196F3"
                )
            );
            nutritionalList.add(
                NutritionData(
                    getString(R.string.sugars),
                    sugars,
                    sugars_percentage,
                    "#dd2c26"
                )
            );
            nutritionalList.add(
                NutritionData(
                    getString(R.string.protein),
                    protein,
                    protein_percentage,
                    "#8BC34A"
                )
            );

        }

        // Read even when "data" is empty. Each entry needs id, recipeName, duration and calories;
        // an empty array leaves the list empty, and showResult then hides the whole section.
        val relatedRecipesArray = parentJsonObject.getJSONArray("relatedRecipes");
        for (i in 0 until relatedRecipesArray.length()) {
            val currentRelatedRecipe = relatedRecipesArray.getJSONObject(i);
            relatedRecipesList.add(
                RecipesData(
                    currentRelatedRecipe.getString("id"),
                    currentRelatedRecipe.getString("recipeName"),
                    currentRelatedRecipe.getString("duration"),
                    currentRelatedRecipe.getString("calories"),
                )
            );
        }

    }

    /**
     * Renders the parsed state: header image and texts, ingredient and direction lists, the
     * optional related-recipes row and the nutrition row. It then hides the loading bar and
     * rebuilds the menu.
     */
    fun showResult() {
        // Glide loads asynchronously, so the image may appear after the rest of the screen;
        // centerCrop fills the view and trims the overflow.
        Glide.with(this).load(imageurl).centerCrop().into(recipeImageView)
        recipeAuthorTextView.text =textCleaner(author);
        durationTextView.text = textCleaner(duration)
        servingsTextView.text = textCleaner(servings)

        // The unit is appended to the stored field itself: "350" becomes "350 kcal", so running
        // this twice would give "350 kcal kcal".
        calories = "$calories kcal";
        caloriesTextView.text = calories;

        // A span count of 1 makes the grid a single vertical column, one ingredient per row.
        ingredientsLayoutManager = GridLayoutManager(this, 1);
        ingredientsRecyclerView.layoutManager = ingredientsLayoutManager
        val ingredientsRecyclerViewAdapter = RecyclerIngredientsAdapter(this, this, ingredientsArray)
        ingredientsRecyclerView.adapter = ingredientsRecyclerViewAdapter

        directionsLayoutManager = GridLayoutManager(this, 1);
        directionsRecyclerView.layoutManager = directionsLayoutManager
        val directionsRecyclerViewAdapter = RecyclerDirectionsAdapter(this, this, directionsArray)
        directionsRecyclerView.adapter = directionsRecyclerViewAdapter

        // With no related recipes, the heading, list and separator are all hidden so no empty
        // section is left behind.
        if (relatedRecipesList.size == 0) {
            morerecipesTextView.visibility = View.GONE
            relatedRecipesRecyclerView.visibility = View.GONE
            separatorView6.visibility = View.GONE
        } else {
            relatedRecipesLayoutManager = LinearLayoutManager(this)
            relatedRecipesLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            relatedRecipesRecyclerView.layoutManager = relatedRecipesLayoutManager;

            val relatedRecipesRecyclerViewAdapter =
                RecyclerRelatedRecipesAdapter(this, this, relatedRecipesList)
            relatedRecipesRecyclerView.adapter = relatedRecipesRecyclerViewAdapter
        }

        // The nutrition facts scroll horizontally, one card per NutritionData in the order
        // jsonProcess added them.
        nutritionLayoutManager = LinearLayoutManager(this)
        nutritionLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        nutritionalfactsRecyclerview.layoutManager = nutritionLayoutManager

        val nutritionalfactsRecyclerviewAdapter =
            RecyclerNutritionDetailsAdapter(this, this, nutritionalList)
        nutritionalfactsRecyclerview.adapter = nutritionalfactsRecyclerviewAdapter

        contentLoadingProgressIndicator.visibility = View.GONE

        // Asks the system to rebuild the menu, which calls onCreateOptionsMenu again.
        invalidateOptionsMenu();
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.your_recipe_detail_menu, menu)
        return true;
    }

    /**
     * Handles the up arrow, share, print, delete and edit; every branch falls through to the
     * superclass, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.shareButton) {
            // The image is loaded as a bitmap asynchronously; only once it is ready is it written
            // to a cache file and shared together with the recipe text.
            Glide.with(this)
                .asBitmap()
                .load(imageurl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val uri = saveBitmapAndGetUri(bitmap)
                        shareImage(uri!!)
                    }

                    // Left empty because the bitmap is not kept after it has been saved and
                    // shared.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })

        } else if (id == R.id.printButton) {
            // Printing uses the name, image URL and arrays parsed in jsonProcess.
            doWebViewPrint(recipeName, imageurl, ingredientsArray, directionsArray);
        } else if (id == R.id.deleteButton) {

            // The database is touched only from the positive button; cancelling just dismisses the
            // dialog.
            var builder = MaterialAlertDialogBuilder(
                this,
                R.style.CustomAlertDialog
            );
            builder.setTitle(getString(R.string.delete_recipe));
            builder.setMessage(getString(R.string.sure_to_delete_recipe));
            builder.setPositiveButton(
                getString(R.string.delete),
                DialogInterface.OnClickListener { dialog, which ->

                    val db = SharedPrefValues.db
                    // Uses the same yourRecipeId that selected the recipe in onCreate; the screen
                    // closes after deleting so the stale data is never shown again.
                    db.deleteYourRecipe(yourRecipeId.toInt())

                    // After the delete, the toast confirms it and finish() closes the screen.
                    Toast.makeText(this, getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                    finish();
                })
            builder.setNegativeButton(
                getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, which ->
                    // do nothing
                })
            builder.show()
        } else if (id == R.id.editButton) {
            // Editing is not offered; the item only shows a toast.
            Toast.makeText(this,getString(R.string.currently_unavailable),Toast.LENGTH_SHORT).show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes the bitmap as quality-100 JPEG to a fixed file name in the external cache directory,
     * so each share overwrites the last one. An IOException is only printed, and the URI for the
     * file is still returned. FileProvider.getUriForFile throws unless a provider registered under
     * "<package>.provider" covers that directory.
     */
    private fun saveBitmapAndGetUri(bitmap: Bitmap): Uri? {
        val cacheDir = externalCacheDir
        val imagePath = File(cacheDir, "shared_image.jpg")

        try {
            val fileOutputStream = FileOutputStream(imagePath)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val authority = "$packageName.provider"
        return FileProvider.getUriForFile(this, authority, imagePath)
    }

    /**
     * Builds the share text from the recipe name, then the ingredients and the directions, each
     * element on its own line under a localized heading, and ends with a store link. For example,
     * ["2 eggs","sugar"] becomes "2 eggs\nsugar\n".
     */
    private fun shareImage(imageUri: Uri) {
        var ingtsDescRetrived = "";
        var dirsDescRetrieved = "";
        for (i in 0 until ingredientsArray.length()) {
            ingtsDescRetrived += "${ingredientsArray.get(i)}\n"
        }
        for (i in 0 until directionsArray.length()) {
            dirsDescRetrieved += "${directionsArray.get(i)}\n"
        }
        var shareText =
            "$recipeName\n\n${getString(R.string.ingredients)}\n${ingtsDescRetrived}\n\n${getString(R.string.steps)}\n${dirsDescRetrieved}\n\n${
                getString(R.string.get_more_recipes)
            }https://play.google.com/store/apps/details?id=${getString(R.string.packagename)}";

        // The image/jpeg type matches the JPEG file written by saveBitmapAndGetUri; EXTRA_STREAM
        // carries its content URI and EXTRA_TEXT the recipe text.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/jpeg"
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        startActivity(Intent.createChooser(intent, "Share"))
    }


    /**
     * Holds the print WebView from the moment its HTML is loaded until onPageFinished has handed
     * it to the PrintManager, then set back to null.
     */
    private var mWebView: WebView? = null
    /**
     * Builds an off-screen WebView and fetches the image off the main thread. It then builds an
     * HTML page with the name, image, ingredients and directions, and loads it; printing starts
     * only when the page has finished loading.
     */
    private fun doWebViewPrint(
        recipename: String?,
        imageurl: String?,
        ingredientsDataList: JSONArray,
        directionsDataList: JSONArray
    ) {
        // Create a WebView object specifically for printing
        val webView = WebView(this)
        // onPageFinished runs after loadDataWithBaseURL below has rendered the page, so the print
        // job always sees the complete HTML.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                createWebPrintJob(view)
                mWebView = null
            }

            // Returning false lets the WebView load any URL itself instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }

        // Generate an HTML document on the fly:
        var bitmap: Bitmap? = null

        // The image is fetched with a blocking submit().get(), so it runs on the IO dispatcher;
        // the HTML build and load hop back to Main because WebView must be touched on the main
        // thread. A failed fetch leaves the bitmap null.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // DiskCacheStrategy.ALL lets a repeated print reuse the image Glide already cached
                // on disk; any exception is ignored.
                bitmap =
                    Glide.with(webView).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(
                        imageurl
                    ).submit().get()
            } catch (e: Exception) {
            }
            launch(Dispatchers.Main) {
                var bitmapImageAsBase64 = ""
                // The image is embedded only on Android 10 (Q) and newer; on older versions
                // bitmapImageAsBase64 stays empty and the page prints without a picture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        val byteArrayOutputStream = ByteArrayOutputStream()
                        // If the fetch failed, bitmap is null and compress is skipped, so the data
                        // URI carries an empty payload.
                        bitmap?.compress(
                            Bitmap.CompressFormat.JPEG,
                            90,
                            byteArrayOutputStream
                        )
                        val byteArray = byteArrayOutputStream.toByteArray()
                        val base64String: String =
                            "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT)

                        // The CSS caps the image at the page width while keeping its aspect ratio,
                        // and width="300" sets its size below that cap.
                        bitmapImageAsBase64 = "<style>\n" +
                                "img {\n" +
                                "  max-width: 100%;\n" +
                                "  height: auto;\n" +
                                "}\n" +
                                "</style>" +
                                "<img src=\"$base64String\" width=\"300\">" +
                                "<br><br>"
                    } catch (e: Exception) {
                    }
                }

                // generating html string for ingredients
                var ingredientsDetailsHtml = "";
                // Each ingredient is inserted as-is, followed by two line breaks, so every element
                // prints as its own paragraph; directions are handled the same way below.
                for (i in 0 until ingredientsDataList.length()) {
                    ingredientsDetailsHtml += "${ingredientsDataList.get(i)}<br><br>"
                }

                // generating the directions details html string.
                var directionsDetailsHtml = "";
                for (i in 0 until directionsDataList.length()) {
                    directionsDetailsHtml += "${directionsDataList.get(i)}<br><br>"
                }

                // The recipe name goes into an underlined h2 and the image block sits under it.
                // The section headings are fixed English text rather than string resources.
                val dataForWebView =
                    ("\n" +
                    "            <html><body>\n" +
                    "            <center>\n" +
                    "            <h2><u>\n" +
                    "            " + recipename + "\n" +
                    "            </u>\n" +
                    "            </h2>\n" +
                    "            <br>\n" +
                    "            " + bitmapImageAsBase64 + "\n" +
                    "            <h3>\n" +
                    "            INGREDIENTS REQUIRED\n" +
                    "            </h3>\n" +
                    "            </center>\n" +
                    "            " + ingredientsDetailsHtml + "\n" +
                    "            <br>\n" +
                    "            <h3><center>\n" +
                    "            DIRECTIONS TO PREPARE\n" +
                    "            </h3></center>\n" +
                    "            " + directionsDetailsHtml + "\n" +
                    "            </body></html>\n" +
                    "            ").trimIndent()

                // A null base URL and UTF-8 encoding are used; loading is asynchronous, and
                // completion is reported through onPageFinished above.
                webView.loadDataWithBaseURL(
                    null,
                    dataForWebView,
                    "text/HTML",
                    "UTF-8",
                    null
                )

                // Keep a reference to WebView object until you pass the PrintDocumentAdapter
                // to the PrintManager
                mWebView = webView
            }
        }
    }

    /**
     * Turns the loaded WebView into a print document adapter and starts a job with default
     * attributes, which opens the system print dialog.
     */
    private fun createWebPrintJob(webView: WebView) {

        // Get a PrintManager instance
        val printManager = getSystemService(PRINT_SERVICE) as PrintManager

        // The name is the app name plus the current milliseconds, for example "<app
        // name>_<millis>.pdf", so consecutive jobs get distinct names.
        val jobName = "${getString(R.string.app_name)}_${System.currentTimeMillis()}.pdf"

        // Get a print adapter instance
        val printAdapter = webView.createPrintDocumentAdapter(jobName)

        // Create a print job with name and adapter instance
        printManager.print(
            jobName,
            printAdapter,
            PrintAttributes.Builder().build()
        )
    }


}
