/*
 * Shows a paged grid of recipes from the URL passed in the intent, caching each page's JSON
 * response in a local store keyed by the page URL. onCreate sets up the toolbar and grid, then
 * loads page 0 from the cache if it is younger than a week, or from the network otherwise. A
 * scroll listener advances the page counter near the end of the list and makes the same choice.
 * loadDataFromServer reads the URL on the IO dispatcher, then on the main thread parses the result
 * with jsonProcess, shows it with showResult and stores it, or falls back to the cache or an error
 * dialog.
 */
package com.raldenor.cakerecipes.activities

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.adapters.RecyclerRecipesAdapter
import com.raldenor.cakerecipes.datamodels.RecipesData
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.other.PermissionUtils
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class GridActivity : BaseActivity() {

    private lateinit var urlString:String
    private lateinit var pageTitle:String
    lateinit var contentLoadingProgressIndicator: LinearProgressIndicator
    private lateinit var gridLayoutManager: GridLayoutManager
    lateinit var recipesRecyclerView: RecyclerView
    var recipesDataList: ArrayList<RecipesData> = ArrayList()
    lateinit var toolbar: MaterialToolbar
    /**
     * Zero-based page index, appended as "&page=N" to urlString to form both the request URL and
     * the cache key.
     */
    var page = 0
    private lateinit var adapter: RecyclerRecipesAdapter
    /**
     * True only while a network page load is pending; showResult clears it, which blocks
     * overlapping requests from the scroll listener.
     */
    var isLoading = false
    /**
     * List size before the latest parse, so placeholder insertion only scans the newly added
     * items.
     */
    var initialRecipesDataList = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.requestPermission(
                this,
                1,
                Manifest.permission.POST_NOTIFICATIONS
            )
        }
        toolbar = findViewById(R.id.toolbar)
        recipesRecyclerView = findViewById(R.id.recipesRecyclerView)
        contentLoadingProgressIndicator=findViewById(R.id.contentLoadingProgressIndicator)
        // A missing extra becomes the text "null" through toString rather than a null value.
        urlString = intent.getStringExtra("url").toString()
        pageTitle = intent.getStringExtra("pageTitle").toString()
        toolbar.title = pageTitle
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Span count comes from an integer resource, so it can differ per configuration.
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.orientation))
        recipesRecyclerView.layoutManager = gridLayoutManager

        // cached pages older than one week are fetched again
        if (System.currentTimeMillis() - SharedPrefValues.db.getCreatedTime("$urlString&page=$page") > 604800000L) {
            contentLoadingProgressIndicator.visibility = View.VISIBLE
            isLoading = true
            loadDataFromServer("$urlString&page=$page")
        } else {
            jsonProcess(SharedPrefValues.db.getDataResponse("$urlString&page=$page"))
            showResult()
        }

        recipesRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount: Int = gridLayoutManager.childCount
                var totalItemCount: Int = gridLayoutManager.itemCount
                val pastVisiblesItems: Int = gridLayoutManager.findFirstVisibleItemPosition()

                // start loading the next page a few items before the end
                if (pastVisiblesItems >= totalItemCount - 3 - visibleItemCount) {
                    // With 20 items and 6 children visible, this is true once the first visible
                    // position reaches 11 (20 - 3 - 6).
                    if (!isLoading) {
                        // The page is advanced before the cache check; a cached page is shown at
                        // once and isLoading stays false.
                        page += 1
                        if (System.currentTimeMillis() - SharedPrefValues.db.getCreatedTime("$urlString&page=$page") > 604800000L) {
                            contentLoadingProgressIndicator.visibility = View.VISIBLE
                            isLoading = true
                            loadDataFromServer("$urlString&page=$page")
                        } else {
                            jsonProcess(SharedPrefValues.db.getDataResponse("$urlString&page=$page"))
                            showResult()
                        }
                    }
                }
            }
        })
    }

    fun loadDataFromServer(urlString: String) {
        // A malformed URL leaves url null, so readText is skipped and the async result is null.
        var url: URL? = null
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
        }
        // The block yields the text, null, or Unit from the empty catch; every failure thus
        // stringifies to text without "data" and reaches the fallback branch.
        val result = lifecycleScope.async(Dispatchers.IO) {

            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            // A response counts as a page if the quoted key "data" appears anywhere in its raw
            // text, checked before any JSON parsing.
            if (result.await().toString().contains("\"data\"")) {
                jsonProcess(result.await().toString())
                showResult()
                // Adds a row only when none exists for this URL, otherwise refreshes the stored
                // text and timestamp.
                if (SharedPrefValues.db.countDataResponse(urlString) == 0)
                    SharedPrefValues.db.addData(System.currentTimeMillis(), urlString, result.await().toString())
                else
                    SharedPrefValues.db.updateData(System.currentTimeMillis(), urlString, result.await().toString())
            } else {
                // On a literal "EOD" body only the indicator is hidden; isLoading stays true, so
                // scrolling starts no further loads.
                if (result.await().toString() == "EOD") {
                    contentLoadingProgressIndicator.visibility = View.GONE
                } else {
                    // On a failed fetch, a cached copy is used whatever its age; with none, the
                    // dialog's button closes the activity.
                    if (SharedPrefValues.db.countDataResponse(urlString) != 0) {
                        jsonProcess(SharedPrefValues.db.getDataResponse(urlString))
                        showResult()
                    } else {
                        var mBuilder =
                            MaterialAlertDialogBuilder(this@GridActivity, R.style.CustomAlertDialog)
                        mBuilder.setTitle(getString(R.string.connection_error))
                        mBuilder.setMessage(getString(R.string.please_connect_and_retry))
                        mBuilder.setPositiveButton(
                            getString(R.string.okay)
                        ) { dialog, which ->
                            finish()
                        }
                        mBuilder.show()
                    }
                }
            }
        }
    }

    /**
     * Appends one page's items to recipesDataList; a missing "data" array throws JSONException,
     * and a non-string field throws ClassCastException.
     */
    fun jsonProcess(data: String) {
        initialRecipesDataList = recipesDataList.size
        var jObj = JSONObject(data)
        var dataArray: JSONArray = jObj.get("data") as JSONArray
        for (i in 0 until dataArray.length()) {
            var dataObj: JSONObject = dataArray.get(i) as JSONObject
            var id = dataObj.get("id") as String
            var recipeName = dataObj.get("recipeName") as String
            var duration = dataObj.get("duration") as String
            var calories = dataObj.get("calories") as String
            recipesDataList.add(RecipesData(id, recipeName, duration, calories))
        }
        // For non-premium users a "-" placeholder is inserted at each new index that is a nonzero
        // multiple of 8. The range is fixed before inserting: 10 items at 0..9 get one at 8 (size
        // 11), and a next page at 11..20 gets one at 16 (size 22).
        if (SharedPrefValues.premiumuser == 0) {
            for (i in initialRecipesDataList until recipesDataList.size) {
                if(i%8==0 && i!=0)
                    recipesDataList.add(i,
                        RecipesData("-", "-", "-", "-")
                    )
            }
        }
    }

    /**
     * Page 0 builds the adapter over the shared recipesDataList; later pages mutate that same
     * list, so a full refresh is enough.
     */
    fun showResult() {
        if (page == 0) {
            adapter = RecyclerRecipesAdapter(this@GridActivity, this@GridActivity, recipesDataList)
            recipesRecyclerView.adapter = adapter
            isLoading = false
        } else {
            adapter.notifyDataSetChanged()
            isLoading = false
        }
        contentLoadingProgressIndicator.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handles the up arrow enabled in onCreate.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
