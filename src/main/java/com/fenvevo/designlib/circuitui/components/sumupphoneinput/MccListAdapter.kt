/*
 * Shows countries as rows with a flag, name and dialling code, and keeps at most one country
 * highlighted as selected. submitList swaps the whole list and redraws every row, while selectItem
 * redraws only the old and new selected rows. A row click reports the country to the constructor
 * callback before moving the highlight to it.
 */
package com.fenvevo.designlib.circuitui.components.sumupphoneinput

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.designlib.circuitui.R
import com.fenvevo.designlib.circuitui.models.phoneinput.SumUpPhoneInputCountry

class MccListAdapter(
    private val onItemClicked: (SumUpPhoneInputCountry) -> Unit
) : RecyclerView.Adapter<MccListAdapter.MccViewHolder>() {

    private var countriesList: List<SumUpPhoneInputCountry> = emptyList()
    private var selectedCountry: SumUpPhoneInputCountry? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MccViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.sumup_phone_number_mcc_picker_item, parent, false)
        return MccViewHolder(view)
    }

    fun selectItem(item: SumUpPhoneInputCountry) {
        val oldSelected = selectedCountry
        // The old position is looked up before the selection changes, so that row is redrawn
        // without its highlight.
        val oldPos = countriesList.indexOf(oldSelected)
        val currentPosition = countriesList.indexOf(item)
        // A country absent from the current list, for example one filtered out by a search, is
        // ignored and the selection stays as it was.
        if (currentPosition != -1) {
            selectedCountry = item
            notifyItemChanged(oldPos)
            notifyItemChanged(currentPosition)
        }
    }

    fun submitList(newList: List<SumUpPhoneInputCountry>) {
        countriesList = newList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MccViewHolder, position: Int) {
        val item = countriesList[position]
        holder.bind(item)
    }

    override fun getItemId(position: Int): Long {
        // The id is the flag's drawable resource id, so two countries with the same flag get the
        // same id.
        return countriesList[position].flag.toLong()
    }

    override fun getItemCount() = countriesList.size

    inner class MccViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val flagImageView: ImageView = view.requireViewById(R.id.flag_icon)
        private val countryName: TextView = view.requireViewById(R.id.country_name)
        private val countryCode: TextView = view.requireViewById(R.id.country_code)

        fun bind(item: SumUpPhoneInputCountry) {
            flagImageView.setImageResource(item.flag)
            countryName.text = item.name
            countryCode.text = item.mcc
            // The listener is replaced on every bind and captures the country bound to this row.
            view.setOnClickListener {
                onItemClicked(item)
                selectItem(item)
            }
            // The match uses equality rather than position, so the selected country is highlighted
            // again after the list is replaced.
            view.isSelected = item == selectedCountry
        }
    }
}
