/*
 * Shows recipe directions from a JSONArray as numbered steps. The row count is the array length,
 * and each row shows its step number and the cleaned string at that index.
 */
package com.raldenor.cakerecipes.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.objects.textCleaner
import org.json.JSONArray

class RecyclerDirectionsAdapter(val activity: Activity, val context: Context, val list: JSONArray) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_directions, parent, false)
        return DirectionItemHolder(view)
    }


    override fun getItemCount(): Int {
        return list.length()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DirectionItemHolder).stepNoTextView.text = (position+1).toString()
        // Each step is read by index as a string and passed through textCleaner before display.
        holder.directionTextView.text = textCleaner(list.getString(position))
    }


    class DirectionItemHolder(view: View): RecyclerView.ViewHolder(view) {
        val stepNoTextView: TextView = view.findViewById(R.id.stepNoTextView)
        val directionTextView: TextView = view.findViewById(R.id.directionTextView)
    }
}
