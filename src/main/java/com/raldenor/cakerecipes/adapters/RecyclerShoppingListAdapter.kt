/*
 * Shows shopping-list ingredient strings as cards whose strike-through mirrors a status kept in
 * SharedPrefValues.db, keyed by the ingredient text. A tap flips that status between 0 and 1 and
 * updates the strike-through in place without a rebind. A long press asks for confirmation and
 * passes the position to the given listener. removeItem and addItem change the list and notify the
 * RecyclerView. Because status is keyed by text, duplicate strings share one status.
 */
package com.raldenor.cakerecipes.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.interfaces.ShoppingListItemLongClickListener
import com.raldenor.cakerecipes.objects.SharedPrefValues
import com.raldenor.cakerecipes.objects.textCleaner

import java.util.ArrayList

class RecyclerShoppingListAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<String>,
    val shoppingListItemLongClickListener: ShoppingListItemLongClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class IngredientItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ingredientCardView: CardView = view.findViewById(R.id.ingredientCardView)
        val ingredientTextView: TextView = view.findViewById(R.id.ingredientTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_shopping_list, parent, false)
        return IngredientItemHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderItem = holder as IngredientItemHolder
        holderItem.ingredientTextView.text = textCleaner(list[position])
        val db = SharedPrefValues.db
        // Status 0 means unchecked. Only the strike-through flag is cleared, so reused holders lose
        // it and keep their text rendering flags.
        if(db.getStatusShoppingList(list[position]) == 0){
            holderItem.ingredientTextView.paintFlags = holderItem.ingredientTextView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }else{
            holderItem.ingredientTextView.paintFlags = holderItem.ingredientTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        holderItem.ingredientCardView.setOnClickListener {
            // The current status is read again from db at tap time, not from the view's flags, so
            // the toggle follows the stored value; stored 1 clears the flag and writes 0.
            if(SharedPrefValues.db.getStatusShoppingList(list[position]) == 0){
                holderItem.ingredientTextView.paintFlags = holderItem.ingredientTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                SharedPrefValues.db.updateStatusShoppingList(list[position],1)
            }else{
                holderItem.ingredientTextView.paintFlags = holderItem.ingredientTextView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                SharedPrefValues.db.updateStatusShoppingList(list[position],0)
            }
        }

        holderItem.ingredientCardView.setOnLongClickListener {

            // Only the positive button calls the listener; cancel just closes the dialog, and the
            // list is left unchanged.
            val builder: AlertDialog.Builder =
                MaterialAlertDialogBuilder(context, R.style.CustomAlertDialog)
            builder.setTitle(activity.getString(R.string.remove_item))
            builder.setMessage(activity.getString(R.string.sure_to_delete_item))
            builder.setPositiveButton(activity.getString(R.string.remove)) { dialog, which ->
                shoppingListItemLongClickListener.onShoppingListLongClick(position)
            }
            builder.setNegativeButton(activity.getString(R.string.cancel)) { dialog, which -> }
            builder.show()

            // Returning true consumes the long press, so the click listener does not also toggle
            // the status.
            return@setOnLongClickListener true
        }

    }

    /**
     * position must lie in 0 until list.size, or removeAt throws. The range notification rebinds
     * the later rows so their listeners capture the shifted positions; for example, removing index
     * 1 from 5 items rebinds positions 1 to 3.
     */
    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, list.size - position)
    }

    /**
     * Appends at the end and notifies the new last index, so a list of 3 inserts at index 3; db
     * status is not touched.
     */
    fun addItem(item: String) {
        list.add(item)
        notifyItemInserted(list.size - 1)
    }

}
