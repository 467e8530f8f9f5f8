/*
 * Shows a form for a new recipe and, when the create button is tapped, checks that every field but
 * the URL is filled, then stores the recipe through SharedPrefValues.db.addYourRecipe and closes.
 * onCreate must bind every view before the click listener reads them. The listener turns
 * ingredient and direction text into JSON array strings, parses the eight nutrient amounts, and
 * converts each into a rounded percent of a daily reference amount. It builds two JSON object
 * strings with the same keys, one holding amounts with units and one holding percents, and passes
 * both on with the text fields. The toolbar's up arrow closes the screen without saving.
 */
package com.raldenor.cakerecipes.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.objects.SharedPrefValues
import org.json.JSONArray
import kotlin.math.roundToInt

/**
 * Every view field is lateinit, so reading one before onCreate assigns it throws
 * UninitializedPropertyAccessException.
 */
class AddRecipeActivity : BaseActivity() {
    lateinit var erecipename: EditText
    lateinit var eurl: EditText
    lateinit var eservings: EditText
    lateinit var eduration: EditText
    lateinit var eingredients: EditText
    lateinit var edirections: EditText
    lateinit var englishtags: EditText
    lateinit var calories: EditText
    lateinit var eauthorname: EditText
    lateinit var create: MaterialButton
    lateinit var etotalfat: EditText
    lateinit var esaturatedfat: EditText
    lateinit var echolesterol: EditText
    lateinit var esodium: EditText
    lateinit var etotalCarbohydrate: EditText
    lateinit var edietaryFiber: EditText
    lateinit var esugars: EditText
    lateinit var eprotein: EditText
    lateinit var toolbar: MaterialToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be inflated first, because the findViewById calls below only search
        // the views it creates.
        setContentView(R.layout.activity_add_recipe)
        toolbar = findViewById(R.id.toolbar)
        erecipename = findViewById(R.id.erecipename)
        eurl = findViewById(R.id.eurl)
        eservings = findViewById(R.id.eservings)
        eduration = findViewById(R.id.eduration)
        eingredients = findViewById(R.id.eingredients)
        edirections = findViewById(R.id.edirections)
        englishtags = findViewById(R.id.englishtags)
        calories = findViewById(R.id.calories)
        eauthorname = findViewById(R.id.eauthorname)
        create = findViewById(R.id.create)
        etotalfat = findViewById(R.id.etotalfat)
        esaturatedfat = findViewById(R.id.esaturatedfat)
        echolesterol = findViewById(R.id.echolesterol)
        esodium = findViewById(R.id.esodium)
        etotalCarbohydrate = findViewById(R.id.etotalCarbohydrate)
        edietaryFiber = findViewById(R.id.edietaryFiber)
        esugars = findViewById(R.id.esugars)
        eprotein = findViewById(R.id.eprotein)
        toolbar.title = getString(R.string.add_a_recipe)
        setSupportActionBar(toolbar)
        // The up arrow sends android.R.id.home, which onOptionsItemSelected handles by closing the
        // screen.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        create.setOnClickListener {
            val recipename = erecipename.text.toString()
            // The locals englishtags and calories shadow the fields of the same name, so later
            // uses inside this listener read the captured strings, not the EditTexts.
            val englishtags = englishtags.text.toString()
            val ingredients = eingredients.text.toString()
            val directions = edirections.text.toString()
            val duration = eduration.text.toString()
            val servings = eservings.text.toString()
            val calories = calories.text.toString()
            val authorname =eauthorname.text.toString()

            // Trimming also keeps surrounding spaces out of the unit strings built below, so " 12
            // " is stored as "12 g".
            val totalfat =etotalfat.text.toString().trim()
            val saturatedfat =esaturatedfat.text.toString().trim()
            val cholestrol =echolesterol.text.toString().trim()
            val sodium =esodium.text.toString().trim()
            val totalcarbs =etotalCarbohydrate.text.toString().trim()
            val dietaryfibre =edietaryFiber.text.toString().trim()
            val sugar =esugars.text.toString().trim()
            val protein =eprotein.text.toString().trim()


            val url = eurl.text.toString()
            // Every field except the URL must be non-empty, so only the URL may be stored blank. A
            // text field holding just spaces still passes this check; the trimmed nutrients do not.
            if(recipename.isEmpty()||englishtags.isEmpty()||ingredients.isEmpty()||directions.isEmpty()||duration.isEmpty()||calories.isEmpty()||authorname.isEmpty()||servings.isEmpty()||totalfat.isEmpty()||saturatedfat.isEmpty()||cholestrol.isEmpty()||sodium.isEmpty()||totalcarbs.isEmpty()||dietaryfibre.isEmpty()||sugar.isEmpty()||protein.isEmpty())
            {
                // Nothing is cleared or saved here, so the user can finish the form and tap again.
                Toast.makeText(this, getString(R.string.fill_the_details), Toast.LENGTH_SHORT).show()
            }else{
                // Each line becomes one array entry, so "flour\nsugar" becomes ["flour","sugar"].
                // A blank line or a trailing newline adds an empty entry. JSONArray.toString
                // escapes quotes inside a line, so the stored text stays valid JSON.
                val ingredientsList = ingredients.split("\n").toTypedArray()
                val ingredientsJsonArray = JSONArray(ingredientsList)
                val ingredientsJsonArrayString = ingredientsJsonArray.toString()


                // Directions are split and encoded the same way as ingredients, one array entry
                // per line.
                val directionsList = directions.split("\n").toTypedArray()
                val directionsJsonArray = JSONArray(directionsList)
                val directionsJsonArrayString = directionsJsonArray.toString()

                // toDouble() runs only after the emptiness check, so blanks never reach it and
                // whole or decimal amounts both parse, but a non-numeric value still throws
                // NumberFormatException and nothing here catches it.
                val totalfat1 = totalfat.toDouble()
                val saturatedfat1 = saturatedfat.toDouble()
                val cholestrol1 = cholestrol.toDouble()
                val sodium1 =sodium.toDouble()
                val totalcarbs1 = totalcarbs.toDouble()
                val dietaryfibre1 = dietaryfibre.toDouble()
                val sugar1 = sugar.toDouble()
                val protein1 = protein.toDouble()

                // Percent of the daily value for each nutrient
                val totalfatDV = (totalfat1/65.00)*100
                val totalfatDVText = totalfatDV.roundToInt()
                val saturatedfatDV = (saturatedfat1/20.00)*100
                val saturatedfatDVText = saturatedfatDV.roundToInt()
                val cholestrolDV = (cholestrol1/300.00)*100
                val cholestrolDVText = cholestrolDV.roundToInt()
                // Sodium is divided by 2300, the same scale as the mg unit used below, so 115 mg
                // gives 5.
                val sodiumDV = (sodium1/2300.00)*100
                val sodiumDVText = sodiumDV.roundToInt()
                val totalcarbsDV = (totalcarbs1/300.00)*100
                val totalcarbsDVText = totalcarbsDV.roundToInt()
                val dietaryfibreDV = (dietaryfibre1/25.00)*100
                val dietaryfibreDVText = dietaryfibreDV.roundToInt()
                val sugarDV = (sugar1/25.00)*100
                val sugarDVText = sugarDV.roundToInt()
                val proteinDV = (protein1/50.00)*100
                val proteinDVText = proteinDV.roundToInt()


                // This object is built by string concatenation and the raw field text goes in
                // unescaped. Only a string that passed toDouble() reaches this point, so it holds
                // no quote or backslash and the JSON stays well formed. Example: "12.5" becomes
                // "12.5 g".
                val macrosGramsString = "{" +
                        "\"totalfat\":\"${totalfat}" +" g" + "\","+
                        "\"saturatedFat\":\"" + "${saturatedfat}" +" g" + "\","+
                        "\"cholesterol\":\"" + "${cholestrol}" +" mg" + "\","+
                        "\"sodium\":\"" + "${sodium}" +" mg" + "\","+
                        "\"totalCarbohydrate\":\"" + "${totalcarbs}" +" g" + "\","+
                        "\"dietaryFiber\":\"" + "${dietaryfibre}" +" g" + "\","+
                        "\"sugars\":\"" + "${sugar}" +" g" + "\","+
                        "\"protein\":\"" + "${protein}" +" g" + "\""+
                        "}"

                // The keys and their order match the grams object, so an entry can be paired with
                // its amount by key. The values are rounded integers, for example {"totalfat":"20
                // %",...}.
                val macrosDVString = "{" +
                        "\"totalfat\":\"${totalfatDVText}" +" %" + "\","+
                        "\"saturatedFat\":\"" + "${saturatedfatDVText}" +" %" + "\","+
                        "\"cholesterol\":\"" + "${cholestrolDVText}" +" %" + "\","+
                        "\"sodium\":\"" + "${sodiumDVText}" +" %" + "\","+
                        "\"totalCarbohydrate\":\"" + "${totalcarbsDVText}" +" %" + "\","+
                        "\"dietaryFiber\":\"" + "${dietaryfibreDVText}" +" %" + "\","+
                        "\"sugars\":\"" + "${sugarDVText}" +" %" + "\","+
                        "\"protein\":\"" + "${proteinDVText}" +" %" + "\""+
                        "}"




                // The arguments go by position, with the percent string before the grams string.
                // This order has to match the parameter order of addYourRecipe. The URL may be an
                // empty string here.
                SharedPrefValues.db.addYourRecipe(recipename, url, englishtags, ingredientsJsonArrayString, directionsJsonArrayString, duration, servings, calories,macrosDVString, macrosGramsString,authorname)
                Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show()
                // finish runs only on this save branch, after the store call has returned, so the
                // form closes once the recipe has been passed on.
                finish()

            }
        }
        }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
        {
            // After finish, the call still falls through to super, and its result is returned for
            // both the home item and any other item.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
