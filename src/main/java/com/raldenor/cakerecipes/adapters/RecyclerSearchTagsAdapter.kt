/*
 * Shows each SearchData entry as a chip labelled with its cleaned search text. Taps are not
 * handled here: the item's position is passed to the given SearchTagItemClickListener. The chip
 * icon depends on the entry's type.
 */
package com.raldenor.cakerecipes.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.datamodels.SearchData
import com.raldenor.cakerecipes.interfaces.SearchTagItemClickListener
import com.raldenor.cakerecipes.objects.textCleaner

import java.util.ArrayList

class RecyclerSearchTagsAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<SearchData>, val searchTagItemClickListener: SearchTagItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class TagItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val chip: Chip = view.findViewById(R.id.chip)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_tag, parent, false)
        return TagItemHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderItem = holder as TagItemHolder
        holderItem.chip.text = textCleaner(list[position].search)

        // The position is captured when the chip is bound and is passed to the listener unchanged.
        holderItem.chip.setOnClickListener {
            searchTagItemClickListener.onSearchTagClick(position)
        }

        // Only the exact, case-sensitive type "search" gets the search icon, and every other value
        // gets the history icon; both branches set an icon, so a recycled chip never keeps its old
        // one.
        if(list[position].type == "search") {
            holderItem.chip.chipIcon = ContextCompat.getDrawable(context, R.drawable.baseline_search_24)
        }else{
            holderItem.chip.chipIcon = ContextCompat.getDrawable(context, R.drawable.baseline_history_24)
        }
    }

}
