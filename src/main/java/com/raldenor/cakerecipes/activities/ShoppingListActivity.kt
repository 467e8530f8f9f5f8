/*
 * Shows the stored shopping list in a RecyclerView and keeps the database and the adapter in step.
 * onCreate loads the list from SharedPrefValues.db and hands it to the adapter. Each removal or
 * addition goes to the database first and then to the adapter, and showEmptyText then reads
 * shoppingList, the list given to the adapter.
 */
package com.raldenor.cakerecipes.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.adapters.RecyclerShoppingListAdapter
import com.raldenor.cakerecipes.interfaces.ShoppingListItemLongClickListener
import com.raldenor.cakerecipes.objects.SharedPrefValues

/**
 * Lists the shopping list items. The adapter asks before a removal and then calls
 * onShoppingListLongClick; the add button opens a dialog that stores a new item.
 */
class ShoppingListActivity : BaseActivity(), ShoppingListItemLongClickListener {
    lateinit var toolbar: MaterialToolbar
    lateinit var shoppingListRecyclerView: RecyclerView
    lateinit var emptyDataTextview: TextView
    lateinit var addItemFAB: FloatingActionButton
    private lateinit var adapter: RecyclerShoppingListAdapter
    /**
     * Starts empty and is replaced in onCreate by the list read from the database.
     */
    var shoppingList: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_list)

        toolbar = findViewById(R.id.toolbar)
        shoppingListRecyclerView = findViewById(R.id.shoppingListRecyclerView)
        emptyDataTextview = findViewById(R.id.emptyDataTextview)
        addItemFAB = findViewById(R.id.addItemFAB)

        toolbar.title = getString(R.string.shoppingList)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        shoppingListRecyclerView.layoutManager = LinearLayoutManager(this)
        // The list is read before the adapter is built, and the activity is passed twice, once as
        // the long-click listener.
        shoppingList = SharedPrefValues.db.getShoppingList()
        adapter = RecyclerShoppingListAdapter(this, this, shoppingList, this)
        shoppingListRecyclerView.adapter = adapter
        // Sets the empty message for the first time, as soon as the list is loaded.
        showEmptyText()

        addItemFAB.setOnClickListener {
            addItemDialogbox()
        }
    }

    override fun onShoppingListLongClick(position: Int) {
        // Reads the item text at position before the adapter removes its row, and deletes that
        // text from the database.
        SharedPrefValues.db.deleteShoppingList(shoppingList[position])
        adapter.removeItem(position)
        showEmptyText()
    }

    private fun addItemDialogbox() {
        // Inflated with no parent, because the dialog supplies the container through setView.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialogbox_add_grocery_item, null)
        val alertDialog = MaterialAlertDialogBuilder(this).setTitle(getString(R.string.add_item)).setView(dialogView).create()
        val itemEditText = dialogView.findViewById<EditText>(R.id.itemEditText)
        val buttonSave = dialogView.findViewById<MaterialButton>(R.id.buttonSave)
        buttonSave.setOnClickListener {
            val item = itemEditText.text.toString()
            // An empty item is not stored, and one already in the list is not added twice.
            if (item.isNotEmpty() && SharedPrefValues.db.countShoppingList(item) == 0) {
                SharedPrefValues.db.addShoppingList(item)
                adapter.addItem(item)
                showEmptyText()
            }
            // The dialog closes whether or not an item was saved.
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    private fun showEmptyText() {
        // Visible only when the list has no items; otherwise it is GONE and takes no space.
        emptyDataTextview.visibility = if (shoppingList.size == 0) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button closes the screen; super still runs, and its result is returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
