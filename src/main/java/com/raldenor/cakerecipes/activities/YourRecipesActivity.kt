/*
 * Shows the user's own recipes in a grid, with a placeholder text when there are none and a button
 * that opens AddRecipeActivity. onCreate binds the views, sets up the toolbar with an up arrow,
 * reads the list from SharedPrefValues.db.getYourRecipes() and hands that list object to the
 * adapter. onResume reads the list again and, when the count differs, refills the same list object
 * in place and notifies the adapter, rather than building a new adapter.
 */
package com.raldenor.cakerecipes.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.adapters.RecyclerYourRecipesAdapter
import com.raldenor.cakerecipes.objects.SharedPrefValues

class YourRecipesActivity : BaseActivity() {
    lateinit var toolbar : MaterialToolbar
    lateinit var yourRecipesRecyclerView: RecyclerView
    lateinit var emptyDataTextview: TextView
    lateinit var addRecipeFAB: FloatingActionButton

    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var adapter: RecyclerYourRecipesAdapter

    /**
     * Starts empty and is replaced in onCreate by the list from the database. After that, onResume
     * refills it in place.
     */
    var yourRecipesList: ArrayList<String> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_your_recipes)

        toolbar = findViewById(R.id.toolbar)
        yourRecipesRecyclerView = findViewById(R.id.yourRecipesRecyclerView)
        emptyDataTextview = findViewById(R.id.emptyDataTextview)
        addRecipeFAB = findViewById(R.id.addRecipeFAB)

        // Setting up toolbar
        toolbar.title = getString(R.string.your_recipes)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // For back button


        // Setting up recyclerview
        gridLayoutManager = GridLayoutManager(this, this@YourRecipesActivity.resources.getInteger(R.integer.orientation))
        yourRecipesRecyclerView.setLayoutManager(gridLayoutManager)
        // Passing recipe list into recyclerview
        yourRecipesList = SharedPrefValues.db.getYourRecipes()

        // The placeholder is visible only while the list is empty.
        if(yourRecipesList.size == 0) {
            emptyDataTextview.visibility = View.VISIBLE
        } else {
            emptyDataTextview.visibility = View.GONE
        }
        // The activity is passed twice, once as the activity argument and once as the context
        // argument.
        adapter = RecyclerYourRecipesAdapter(this@YourRecipesActivity, this, yourRecipesList)
        yourRecipesRecyclerView.adapter = adapter


        // Add recipes button
        addRecipeFAB.setOnClickListener {
            startActivity(Intent(this@YourRecipesActivity, AddRecipeActivity::class.java))
        }
    }


    // Menu item functions
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes this screen; every item id, including this one, still
        // reaches the superclass.
        if(item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()

        // Updating data
        val newRecipesList = SharedPrefValues.db.getYourRecipes()
        // Only the sizes are compared. On the first resume after onCreate both lists come from the
        // same source, so nothing changes. Returning with 3 recipes where there were 2 refills the
        // list, while an edit that keeps the count at 3 leaves the shown list as it was.
        if(yourRecipesList.size != newRecipesList.size) {
            // Clearing and refilling keeps the same ArrayList object that was given to the
            // adapter, so notifyDataSetChanged works on the list the adapter was built with.
            yourRecipesList.clear()
            yourRecipesList.addAll(newRecipesList)
            if(yourRecipesList.size == 0) {
                emptyDataTextview.visibility = View.VISIBLE
            } else {
                emptyDataTextview.visibility = View.GONE
            }
            adapter.notifyDataSetChanged()
        }
    }
}
