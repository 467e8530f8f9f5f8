/*
 * Shows NutritionData rows, each with a name, an amount, a percentage and a background color taken
 * from the row. onCreateViewHolder inflates item_nutritional_info into a NutritionItemHolder, and
 * onBindViewHolder copies the fields into its text views. Tapping any row opens the same dialog
 * with general nutrition facts text, so the click does not depend on which row was tapped.
 */
package com.raldenor.cakerecipes.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.raldenor.cakerecipes.R
import com.raldenor.cakerecipes.datamodels.NutritionData

import java.util.ArrayList

class RecyclerNutritionDetailsAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<NutritionData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_nutritional_info, parent, false)
        return NutritionItemHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as NutritionItemHolder

        itemHolder.nutritionNameTextView.text = list[position].nutritionName
        itemHolder.nutritionAmountTextView.text = list[position].nutritionAmount
        itemHolder.nutritionPercentageTextView.text = list[position].nutritionPercent

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for any other text. nutritionColor must therefore hold a valid
        // color string, or the bind fails.
        itemHolder.nutritionRelativeLayout.setBackgroundColor(Color.parseColor(list[position].nutritionColor))

        itemHolder.nutritionRelativeLayout.setOnClickListener {
            // The dialog is built with the CustomAlertDialog style and the Activity's strings.
            // show() both creates and displays it, so each tap opens a new dialog.
            val builder = MaterialAlertDialogBuilder(context, R.style.CustomAlertDialog)
            builder.setTitle(activity.getString(R.string.nutritionfacts))
            builder.setMessage(activity.getString(R.string.nutritionfacts_info))
            builder.show()
        }
    }

    /**
     * Looks up the item's views once per inflated layout. The bind code uses the relative layout
     * and the three text views.
     */
    class NutritionItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nutritionCardView: CardView = itemView.findViewById(R.id.nutritionCardView)
        val nutritionRelativeLayout: RelativeLayout = itemView.findViewById(R.id.nutritionRelativeLayout)
        val nutritionNameTextView: TextView = itemView.findViewById(R.id.nutritionNameTextView)
        val nutritionAmountTextView: TextView = itemView.findViewById(R.id.nutritionAmountTextView)
        val nutritionPercentageTextView: TextView = itemView.findViewById(R.id.nutritionPercentageTextView)
    }
}
