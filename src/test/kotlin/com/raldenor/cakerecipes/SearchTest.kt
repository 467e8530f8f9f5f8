/*
 * Exercises the search screen's tag chips, typed searches, tapped tags and stored history, with
 * the app started before each test. open waits for the tags to load. type taps the search bar,
 * fills the search view and fires the search action. found waits until results arrive or the empty
 * text shows, then returns the result ids. chip and icon read a tag row as a Chip and its icon's
 * drawable.
 */
package com.raldenor.cakerecipes

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.raldenor.cakerecipes.activities.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before
    fun setUp() = startedApp()

    private fun open(): SearchActivity = launch<SearchActivity>().also { s -> waitFor { s.searchesDataList.isNotEmpty() } }

    private fun SearchActivity.type(text: String) {
        searchbar.performClick()
        searchview.editText.setText(text)
        searchview.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun SearchActivity.chip(i: Int) = tagsRecyclerview.row(i) as Chip
    private fun Chip.icon() = shadowOf(chipIcon).createdFromResId
    private fun SearchActivity.found(): List<String> {
        waitFor { recipesDataList.isNotEmpty() || emptyDataTextview.visibility == View.VISIBLE }
        return recipesDataList.map { it.id!! }
    }

    @Test
    fun tagsShowAsChipsAndATypedSearchShowsItsRecipesOrSaysNoneWereFound() {
        val search = open()
        // The first three chips are tags, shown with the search icon.
        assertEquals(listOf("Cakes", "Chocolate", "Birthday"), (0..2).map { search.chip(it).text.toString() })
        assertEquals(R.drawable.baseline_search_24, search.chip(0).icon())

        search.type("chocolate")
        assertEquals(listOf("11", "18", "20", "25", "32"), search.found())
        assertEquals("Classic Chocolate Layer Cake",
            search.searchResultRecyclerview.row(0).findViewById<TextView>(R.id.recipeNameTextView).text.toString())
        assertEquals(View.GONE, search.emptyDataTextview.visibility)

        // Results scrolled before a new search's reply, and a late reply to the search before it, leave just its own.
        search.type("birthday")
        search.type("lemon")
        search.searchResultRecyclerview.scrollBy(0, 2000)
        // Waiting for 14 skips an earlier non-empty list left from the previous searches, which
        // found would otherwise return at once.
        waitFor { "14" in search.found() }
        assertEquals(listOf("14", "26"), search.found())

        search.type("marzipan")
        // marzipan matches nothing, so the list is empty and the empty text gives the no-recipes
        // message.
        assertEquals(listOf<String>(), search.found())
        assertEquals(app.getString(R.string.sorry_no_such_recipes_found), search.emptyDataTextview.text.toString())
    }

    @Test
    fun offlineWithNoTagsCachedASearchSaysItCannotConnect() {
        startedApp(contentServer = "http://localhost:1/")
        // launch is used here instead of open, which would wait for tags that cannot load offline.
        val search = launch<SearchActivity>()
        search.type("chocolate")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(app.getString(R.string.connection_error), latestDialog().title())
    }

    @Test
    fun aTappedTagSearchesForIt() {
        val search = open()
        // Lemon may lie past the visible chips, so the list scrolls to it before its chip is read.
        val lemon = search.searchesDataList.indexOfFirst { it.search == "Lemon" }
        search.tagsRecyclerview.scrollToPosition(lemon)
        search.chip(lemon).performClick()
        assertEquals(listOf("14", "26"), search.found())
        assertEquals(listOf("Lemon"), db().getSearches())
    }

    @Test
    fun theHistoryKeepsTheSixNewestSearchesFirstWithTheHistoryIcon() {
        for (term in (1..6).map { "a$it" }) db().addSearch(term)
        val search = open()
        search.type("a1")
        // Searching a1 again moves it to the front instead of adding it twice.
        assertEquals(listOf("a1", "a6", "a5", "a4", "a3", "a2"), db().getSearches())
        search.type("a7")
        // a7 takes the list past six, so the oldest entry, a2, drops out.
        val history = listOf("a7", "a1", "a6", "a5", "a4", "a3")
        assertEquals(history, db().getSearches())
        assertEquals(history + "Cakes", (0..6).map { search.chip(it).text.toString() })
        // History chips come first: chip 5 is a3 with the history icon, and chip 6 is the tag
        // Cakes with the search icon.
        assertEquals(listOf(R.drawable.baseline_history_24, R.drawable.baseline_search_24), listOf(5, 6).map { search.chip(it).icon() })
    }
}
