/*
 * Searches recipes by typed text or by tapped tag, and shows the results as a paged grid under a
 * list of history entries and tags. Each search moves the query to the newest place in a stored
 * history, resets paging, then takes page 0 from the local cache if its copy is less than a week
 * old, or else fetches it. Scrolling near the end loads the next page the same way. Network
 * replies go through loadDataFromServer, which parses them with jsonProcess, shows them with
 * showResult and stores the raw reply keyed by the full page URL. The fields page, urlString and
 * isLoading are shared by the search handlers, the scroll listener and the fetch callback.
 */
package com.raldenor.cakerecipes.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.search.SearchBar
import com.google.android.material.search.SearchView
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.adapters.RecyclerRecipesAdapter
import com.raldenor.cakerecipes.adapters.RecyclerSearchTagsAdapter
import com.raldenor.cakerecipes.datamodels.RecipesData
import com.raldenor.cakerecipes.datamodels.SearchData
import com.raldenor.cakerecipes.interfaces.SearchTagItemClickListener
import com.raldenor.cakerecipes.objects.SharedPrefValues
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class SearchActivity : BaseActivity(), SearchTagItemClickListener {
    lateinit var searchbar: SearchBar
    lateinit var searchview: SearchView
    lateinit var searchResultRecyclerview: RecyclerView
    lateinit var tagsRecyclerview: RecyclerView
    lateinit var emptyDataTextview: TextView
    lateinit var contentLoadingProgressIndicator: LinearProgressIndicator

    private lateinit var gridLayoutManager: GridLayoutManager
    lateinit var tagsGridLayoutManager: GridLayoutManager
    private lateinit var adapter: RecyclerRecipesAdapter
    private lateinit var adapterTags: RecyclerSearchTagsAdapter

    var recipesDataList = ArrayList<RecipesData>()
    /**
     * Size of recipesDataList just before the latest jsonProcess call, so that placeholder
     * insertion only touches the entries that call added.
     */
    var initialRecipesDataList = 0

    var searchesDataList = ArrayList<SearchData>()

    /**
     * Set before a network page fetch and cleared by showResult; while it is true, the scroll
     * listener starts no further page load.
     */
    var isLoading = false
    /**
     * Page index added to the URL as "&page=N"; 0 marks a new search, for which showResult builds
     * a fresh adapter.
     */
    var page = 0
    /**
     * Base search URL without the page suffix; loadDataFromServer compares replies against it to
     * drop replies to older searches.
     */
    var urlString = ""
    /**
     * Also the cache key for the tags reply, so typed searches and tag taps can rebuild the tag
     * list from the cache.
     */
    var urlTagsString = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        searchbar = findViewById(R.id.searchbar)
        searchview = findViewById(R.id.searchview)
        searchResultRecyclerview = findViewById(R.id.searchResultRecyclerview)
        tagsRecyclerview = findViewById(R.id.tagsRecyclerview)
        emptyDataTextview = findViewById(R.id.emptyDataTextview)
        contentLoadingProgressIndicator = findViewById(R.id.contentLoadingProgressIndicator)

        // The column count comes from a resource integer, and the tag grid uses twice that many
        // columns.
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.orientation))
        searchResultRecyclerview.layoutManager = gridLayoutManager

        tagsGridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.orientation) * 2)
        tagsRecyclerview.layoutManager = tagsGridLayoutManager

        setSupportActionBar(searchbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        searchview.setupWithSearchBar(searchbar)

        urlTagsString = SharedPrefValues.contentServer + "recipeapi/recipesearchtags.php?" + "appcategory=" +
                getString(R.string.appcategory) + "&lang=" + SharedPrefValues.lang
        // Cached tags are used whatever their age; only a missing entry triggers a fetch.
        if (SharedPrefValues.db.countDataResponse(urlTagsString) == 0) {
            loadTagsFromServer(urlTagsString)
        } else {
            jsonProcessTags(SharedPrefValues.db.getDataResponse(urlTagsString))
            showResultTags()
        }

        // Handles the keyboard's action key: records history, resets the results, loads page 0,
        // then refreshes the tag list.
        searchview.editText.setOnEditorActionListener { v, actionId, event ->
            searchbar.setText(searchview.text)
            // A repeated query is deleted and added again, so it becomes the newest history entry
            // rather than a duplicate.
            if (SharedPrefValues.db.countSearch(searchview.text.toString()) == 0) {
                SharedPrefValues.db.addSearch(searchview.text.toString())
            } else {
                SharedPrefValues.db.deleteSelectedSearch(searchview.text.toString())
                SharedPrefValues.db.addSearch(searchview.text.toString())
            }
            // When the count passes 6, one oldest entry is removed, so each search leaves the
            // history at 6 entries or fewer.
            if (SharedPrefValues.db.countAllSearch() > 6) {
                SharedPrefValues.db.deleteOldestSearch()
            }
            // The old results are cleared and the adapter notified before page is reset, so stale
            // rows vanish at once.
            recipesDataList.clear()
            searchResultRecyclerview.adapter?.notifyDataSetChanged()
            emptyDataTextview.visibility = View.GONE
            page = 0
            // Encoding keeps spaces and symbols valid in the query string; for example "chocolate
            // cake" becomes "chocolate+cake".
            val inputSearch = URLEncoder.encode(searchview.text.toString(), StandardCharsets.UTF_8.toString())
            urlString = SharedPrefValues.contentServer + "recipeapi/recipesearch.php?" + "search=" + inputSearch + "&appcategory=" +
                    getString(R.string.appcategory) + "&lang=" + SharedPrefValues.lang
            // Cached pages older than a week are fetched again
            if (System.currentTimeMillis() - SharedPrefValues.db.getCreatedTime(urlString + "&page=" + page) >
                604800000L) {
                contentLoadingProgressIndicator.visibility = View.VISIBLE
                isLoading = true
                loadDataFromServer(urlString + "&page=" + page)
            } else {
                jsonProcess(SharedPrefValues.db.getDataResponse(urlString + "&page=" + page))
                showResult()
            }
            // The tag list is rebuilt so the history section reflects the search just recorded. It
            // reads the tags from the cache, so it waits until the tags request has been stored.
            if (SharedPrefValues.db.countDataResponse(urlTagsString) != 0) {
                searchesDataList.clear()
                jsonProcessTags(SharedPrefValues.db.getDataResponse(urlTagsString))
                showResultTags()
            }
            // Hides the keyboard; returning true marks the action as handled.
            val imm: InputMethodManager? = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm?.hideSoftInputFromWindow(v.windowToken, 0)
            true
        }

        searchResultRecyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount: Int = gridLayoutManager.childCount
                val totalItemCount: Int = gridLayoutManager.itemCount
                val firstVisibleItemPosition: Int = gridLayoutManager.findFirstVisibleItemPosition()
                // Loads early. With 20 items and 6 visible, the threshold is 20 − 3 − 6 = 11, so
                // the next page starts once the first visible position reaches 11.
                if (firstVisibleItemPosition >= (totalItemCount - 3) - visibleItemCount) {
                    if (!isLoading) {
                        // The page is advanced before the staleness check, so both the cached and
                        // the fetched branch use the new page's URL.
                        page += 1
                        // 604800000 ms is 7 × 86,400,000 ms, one week.
                        if (System.currentTimeMillis() - SharedPrefValues.db.getCreatedTime(urlString + "&page=" + page) >
                            604800000L) {
                            contentLoadingProgressIndicator.visibility = View.VISIBLE
                            isLoading = true
                            loadDataFromServer(urlString + "&page=" + page)
                        } else {
                            jsonProcess(SharedPrefValues.db.getDataResponse(urlString + "&page=" + page))
                            showResult()
                        }
                    }
                }
            }
        })
    }

    fun loadDataFromServer(urlString: String) {

        // A malformed URL leaves url null, so the read below yields null instead of text.
        var url: URL? = null
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
        }
        // Reads on the IO dispatcher and handles the reply on Main. A failed read ends in the
        // catch, so the awaited value is Unit; its toString, like that of null, has no "data" key.
        lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }.let { deferred ->

            lifecycleScope.launch(Dispatchers.Main) {
                // A reply to a page of an earlier search is dropped, so it is not added to this one.
                if (urlString != this@SearchActivity.urlString + "&page=" + page) return@launch

                if (!deferred.await().toString().contains("\"data\"")) {

                    // "EOD" marks no further pages. The empty message appears only if nothing at
                    // all was found.
                    if (deferred.await().toString() == "EOD") {
                        contentLoadingProgressIndicator.visibility = View.GONE
                        if (recipesDataList.size == 0) {
                            emptyDataTextview.text = resources.getString(R.string.sorry_no_such_recipes_found)
                            emptyDataTextview.visibility = View.VISIBLE
                        }
                    } else if (SharedPrefValues.db.countDataResponse(urlString) != 0) {
                        jsonProcess(SharedPrefValues.db.getDataResponse(urlString))
                        showResult()
                    } else {
                        this@SearchActivity.let {
                            val builder = MaterialAlertDialogBuilder(it, R.style.CustomAlertDialog)
                            builder.apply {
                                setTitle(getString(R.string.connection_error))
                                setMessage(getString(R.string.please_connect_and_retry))
                                setPositiveButton(getString(R.string.okay)) { dialog, which ->
                                    finish()
                                }
                            }
                            builder.show()
                        }
                    }

                } else {

                    // Successful replies are shown and then stored with the current time, which
                    // resets the one-week age checked before the next fetch.
                    jsonProcess(deferred.await().toString())
                    showResult()

                    if (SharedPrefValues.db.countDataResponse(urlString) == 0) {
                        SharedPrefValues.db.addData(System.currentTimeMillis(), urlString, deferred.await().toString())
                    } else {
                        SharedPrefValues.db.updateData(System.currentTimeMillis(), urlString, deferred.await().toString())
                    }

                }
            }
        }
    }

    /**
     * Appends one RecipesData for each element of "data". Each field is cast to String, so the
     * fields must be JSON strings.
     */
    fun jsonProcess(data: String) {
        initialRecipesDataList = recipesDataList.size
        val jsonObj = JSONObject(data)
        val jsonA: JSONArray = jsonObj.get("data") as JSONArray
        for (i in 0 until jsonA.length()) {
            val obj: JSONObject = jsonA.get(i) as JSONObject
            val id: String = obj.get("id") as String
            val recipeName: String = obj.get("recipeName") as String
            val duration: String = obj.get("duration") as String
            val calories: String = obj.get("calories") as String
            recipesDataList.add(RecipesData(id, recipeName, duration, calories))
        }
        // Non-premium users get a placeholder item after every 8 entries
        if (SharedPrefValues.premiumuser == 0) {
            // The range is fixed when the loop starts, while each insert shifts later entries.
            // With 10 new entries from index 0, one placeholder goes in at index 8 and the list
            // grows to 11.
            for (i in initialRecipesDataList until recipesDataList.size) {
                if (i % 8 == 0 && i != 0) {
                    recipesDataList.add(i, RecipesData("-", "-", "-", "-"))
                }
            }
        }
    }

    /**
     * Both branches share recipesDataList, so later pages only need a notify. isLoading is cleared
     * either way, which lets the scroll listener load again.
     */
    fun showResult() {
        if (page == 0) {
            adapter = RecyclerRecipesAdapter(this, this, recipesDataList)
            searchResultRecyclerview.adapter = adapter
            isLoading = false
        } else {
            adapter.notifyDataSetChanged()
            isLoading = false
        }
        contentLoadingProgressIndicator.visibility = View.GONE
    }

    /**
     * Follows loadDataFromServer's pattern, but a failed reply only hides the progress bar and
     * leaves the tag list as it was.
     */
    fun loadTagsFromServer(urlString: String) {

        var url: URL? = null
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
        }
        lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }.let { deferred ->

            lifecycleScope.launch(Dispatchers.Main) {

                if (!deferred.await().toString().contains("\"data\"")) {

                    contentLoadingProgressIndicator.visibility = View.GONE

                } else {

                    jsonProcessTags(deferred.await().toString())
                    showResultTags()

                    // Add or update keeps one cached row per tags URL and records the fetch time.
                    if (SharedPrefValues.db.countDataResponse(urlString) != 0) {
                        SharedPrefValues.db.updateData(System.currentTimeMillis(), urlString, deferred.await().toString())
                    } else {
                        SharedPrefValues.db.addData(System.currentTimeMillis(), urlString, deferred.await().toString())
                    }

                }
            }
        }
    }

    /**
     * Reads only the first element's comma-separated "category". Tags are trimmed and deduplicated
     * in first-seen order. Those already in the history are removed, history entries are listed
     * first, and the result is appended to searchesDataList. For example, "cake, pie,cake" with
     * history ["pie"] gives history:pie, then search:cake.
     */
    fun jsonProcessTags(data: String) {
        val jsonObj = JSONObject(data)
        val jsonA: JSONArray = jsonObj.get("data") as JSONArray
        val obj: JSONObject = jsonA.getJSONObject(0)
        val tagsArray: List<String> = obj.getString("category").split(",").map { it.trim() }.toSet().toList()
        val searchesArray: List<String> = SharedPrefValues.db.getSearches()
        val remainingTags: ArrayList<String> = ArrayList()
        remainingTags.addAll(tagsArray)
        remainingTags.removeAll(searchesArray)
        for (i in 0 until searchesArray.size) {
            searchesDataList.add(SearchData("history", searchesArray[i]))
        }
        for (i in 0 until remainingTags.size) {
            searchesDataList.add(SearchData("search", remainingTags[i]))
        }
    }

    /**
     * Builds a new adapter on each call, with this activity as the tag click listener.
     */
    fun showResultTags() {
        adapterTags = RecyclerSearchTagsAdapter(this, this, searchesDataList, this)
        tagsRecyclerview.adapter = adapterTags
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs the same steps as a typed search, starting from the tapped entry's text, and also opens
     * the search view showing that text.
     */
    override fun onSearchTagClick(position: Int) {
        val search = searchesDataList[position].search
        searchview.editText.setText(search)
        searchbar.setText(search)
        searchview.show()
        // Moves the tag to the newest history place, as the typed-search handler does, and trims
        // the history past 6.
        if (SharedPrefValues.db.countSearch(search) == 0) {
            SharedPrefValues.db.addSearch(search)
        } else {
            SharedPrefValues.db.deleteSelectedSearch(search)
            SharedPrefValues.db.addSearch(search)
        }
        if (SharedPrefValues.db.countAllSearch() > 6) {
            SharedPrefValues.db.deleteOldestSearch()
        }
        // Resetting page to 0 makes showResult build a new adapter for this search.
        page = 0
        recipesDataList.clear()
        searchResultRecyclerview.adapter?.notifyDataSetChanged()
        emptyDataTextview.visibility = View.GONE
        val inputSearch = URLEncoder.encode(search, StandardCharsets.UTF_8.toString())
        // The same URL as a typed search, so a tag tap and typed text share cache entries.
        urlString = SharedPrefValues.contentServer + "recipeapi/recipesearch.php?" + "search=" + inputSearch + "&appcategory=" +
                getString(R.string.appcategory) + "&lang=" + SharedPrefValues.lang
        if (System.currentTimeMillis() - SharedPrefValues.db.getCreatedTime(urlString + "&page=" + page) >
            604800000L) {
            contentLoadingProgressIndicator.visibility = View.VISIBLE
            isLoading = true
            loadDataFromServer(urlString + "&page=" + page)
        } else {
            jsonProcess(SharedPrefValues.db.getDataResponse(urlString + "&page=" + page))
            showResult()
        }
        // The list is cleared before jsonProcessTags because that function only appends.
        searchesDataList.clear()
        jsonProcessTags(SharedPrefValues.db.getDataResponse(urlTagsString))
        showResultTags()
    }
}
